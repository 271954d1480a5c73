/*
 * Shows a paged, pull-to-refresh list of books, optionally filtered by a type chosen from a popup
 * menu in the title bar. page holds the next page number to request and tid the current filter;
 * loadData replaces the list when page is 1 and appends otherwise, then advances page. The popup
 * is built only after the type list arrives from the server, with an added "全部" entry that clears
 * the filter. Selecting a list row opens BookDetailActivity for that book.
 */
package com.melretia.damei.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.reflect.TypeToken;
import com.melretia.damei.R;
import com.melretia.damei.adapter.BookListAdapter;
import com.melretia.damei.adapter.SelectSysTypeAdapter;
import com.melretia.damei.bean.Book;
import com.melretia.damei.bean.Page;
import com.melretia.damei.bean.Type;
import com.melretia.damei.net.HttpPostParams;
import com.melretia.damei.net.HttpResponseUtils;
import com.melretia.damei.net.PostCommentResponseListener;
import com.melretia.damei.utils.GsonHandler;
import com.melretia.damei.utils.HttpPath;
import com.melretia.damei.view.MyProgressDialog;
import com.melretia.damei.view.xlist.XListView;
import com.melretia.damei.view.xlist.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class BookListActivity extends MyActivity implements IXListViewListener, OnItemClickListener {
    // Next page to request; reset to 1 by refresh or a new filter, and advanced only after a
    // successful load.
    private int page = 1;
    private List<Book> books = new ArrayList<Book>();
    private List<Type> types = new ArrayList<Type>();
    private BookListAdapter adapter;
    private XListView xListView;
    // Type id sent with each page request; an empty string means no filter.
    private String tid = "";
    // Null until the type list loads with at least one entry; until then the right title image
    // does nothing.
    private PopupWindow popupWindow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        xListView = (XListView) findViewById(R.id.xListView);
        xListView.setXListViewListener(this);
        // Load-more stays off until a response shows there are further pages.
        xListView.setPullLoadEnable(false);
        adapter = new BookListAdapter(BookListActivity.this, books);
        xListView.setAdapter(adapter);
        xListView.setOnItemClickListener(this);
        setTitle("电子书");
        setTitleLeftImg(R.drawable.nav_back_white);
        setTitleRightImg(R.drawable.nav_youcaidan);
        // The dialog covers only the first load; pull-to-refresh and load-more use the list's own
        // indicators.
        MyProgressDialog.progressDialog(this);
        loadData();
        initPopupWindow();
    }

    private void loadData() {
        HttpResponseUtils.getInstace(this).postJson(HttpPath.BOOK_LISTS, HttpPostParams.getInstance().getBookListsParams(tid, page), new PostCommentResponseListener() {
            public void requestCompleted(String response) throws JSONException {
                // Both list indicators stop on every response, including failures.
                onLoad();
                MyProgressDialog.cancleProgress();
                if (response != null) {
                    Page<Book> pageData = GsonHandler.getNoExportGson().fromJson(response, new TypeToken<Page<Book>>() {
                    }.getType());
                    if (pageData.getStatus() == 0) {
                        // Page 1 means a fresh query, so old rows are cleared before adding.
                        if (page == 1) {
                            books.clear();
                        }
                        if (pageData.getLists() != null)
                            books.addAll(pageData.getLists());
                        // With pageAll 3, loading page 1 or 2 leaves load-more on, and page 3
                        // turns it off.
                        if (page < pageData.getPageAll()) {
                            xListView.setPullLoadEnable(true);
                        } else {
                            xListView.setPullLoadEnable(false);
                        }
                        adapter.notifyDataSetChanged();
                        // A non-zero status skips this increment, so the next load asks for the
                        // same page again.
                        page++;
                    }
                }
            }
        });
    }

    private void initPopupWindow() {
        HttpResponseUtils.getInstace(BookListActivity.this).postJson(HttpPath.SYS_TYPE, HttpPostParams.getInstance().getSysTypeParams(4), new PostCommentResponseListener() {
            public void requestCompleted(String response) throws JSONException {
                if (response != null) {
                    List<Type> list = GsonHandler.getNoExportGson().fromJson(response, new TypeToken<List<Type>>() {
                    }.getType());
                    // Types are rebuilt only when the list is non-empty; an empty or null list
                    // leaves no popup.
                    types.clear();
                    if (list != null && list.size() > 0) {
                        // The added "全部" entry with id 0 sits at position 0 and maps to the empty
                        // tid below.
                        Type type = new Type();
                        type.setId(0);
                        type.setName("全部");
                        types.add(type);
                        types.addAll(list);
                        View mainView = getLayoutInflater().inflate(R.layout.select_sys_type, null);
                        popupWindow = new PopupWindow(mainView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                        popupWindow.setFocusable(true);
                        // A background drawable lets the focusable popup close on an outside touch
                        // or the back key.
                        popupWindow.setBackgroundDrawable(new BitmapDrawable());
                        ListView lv_list = (ListView) mainView.findViewById(R.id.lv_list);
                        lv_list.setAdapter(new SelectSysTypeAdapter(BookListActivity.this, types));
                        lv_list.setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                                if (popupWindow.isShowing()) {
                                    popupWindow.dismiss();
                                }
                                Type type = types.get(position);
                                // Positive ids filter by that type; id 0 or less clears the
                                // filter.
                                if (type.getId() > 0) {
                                    tid = type.getId() + "";
                                } else {
                                    tid = "";
                                }
                                // A new filter restarts from page 1 so the list is replaced, not
                                // appended.
                                page = 1;
                                MyProgressDialog.progressDialog(BookListActivity.this);
                                loadData();
                            }
                        });
                        // The popup fills the screen, so a tap outside the type list lands on
                        // mainView and closes it.
                        mainView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (popupWindow.isShowing()) {
                                    popupWindow.dismiss();
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        page = 1;
        loadData();
    }

    @Override
    public void onLoadMore() {
        // Uses the current page, already advanced past the last loaded one.
        loadData();
    }

    /*
     * 停止加载
     */
    protected void onLoad() {
        xListView.stopRefresh();
        xListView.stopLoadMore();
    }

    // 右边图片点击
    @Override
    protected void onRightImageViewClick(View v) {
        // Hides any open keyboard before the popup appears.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        if (popupWindow != null)
            popupWindow.showAsDropDown(findViewById(R.id.topbar), 0, 0);
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // XListView puts its header at position 0, so row positions are one higher than indices in
        // books.
        Book book = books.get(position - 1);
        Intent intent = new Intent(this, BookDetailActivity.class);
        intent.putExtra("book", book);
        startActivity(intent);
    }
}
