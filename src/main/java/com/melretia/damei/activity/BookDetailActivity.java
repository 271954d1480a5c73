/*
 * Shows one book's detail screen, starting from the Book passed in the "book" extra and using its
 * id to fetch full details each time the screen resumes, so login or purchase state is picked up
 * on return. A successful detail response fills the header texts, loads the book's dir HTML into
 * the WebView, then requests related books by the book's tags. The progress dialog opened in
 * loadData stays up through both requests and is closed by whichever step ends the chain. Clicks
 * cover praising, sharing, expanding the description and directory, and either reading or paying,
 * with login required for praising and paying.
 */
package com.melretia.damei.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils.TruncateAt;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.melretia.damei.R;
import com.melretia.damei.adapter.BookXiangguanAdapter;
import com.melretia.damei.bean.Base;
import com.melretia.damei.bean.Book;
import com.melretia.damei.bean.User;
import com.melretia.damei.net.HttpPostParams;
import com.melretia.damei.net.HttpResponseUtils;
import com.melretia.damei.net.PostCommentResponseListener;
import com.melretia.damei.utils.CommonUtils;
import com.melretia.damei.utils.GsonHandler;
import com.melretia.damei.utils.HttpPath;
import com.melretia.damei.utils.SharePreferenceUtil;
import com.melretia.damei.utils.ShareSDKUtil;
import com.melretia.damei.view.MyProgressDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class BookDetailActivity extends MyActivity implements OnClickListener, OnItemClickListener {

    private ImageView iv_poster;
    private TextView tv_title, tv_author, tv_publish, tv_pubTime, tv_price, tv_desc;
    private LinearLayout ll_praise, ll_share;
    private ImageButton ib_show_desc, ib_show_dir, ib_gaomai;
    private WebView webView;
    private GridView gv_xiangguan;
    // Id from the intent's book; it stays fixed even after book is replaced by the detail
    // response.
    private int bid;
    // Starts as the intent's book and is replaced by the parsed detail response, so later clicks
    // see fields such as isbuy from the server.
    private Book book;
    // Re-read on every onResume; null means nobody is logged in.
    private User user;
    private SharePreferenceUtil preferenceUtil;
    // Year and month only, for example "2015.06".
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy.MM");
    // True means the matching section is collapsed; each click flips it and changes the layout to
    // match.
    private boolean desc_flag = true, dir_flag = true;
    // Related books; null until loadBookAbout succeeds, and onItemClick indexes into it.
    private List<Book> books;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_detail);
        preferenceUtil = SharePreferenceUtil.getInstance(this);
        // The "book" extra must be present: getExtras() returns null when the intent has no
        // extras, and the cast or getId() would then throw.
        book = (Book) getIntent().getExtras().getSerializable("book");
        bid = book.getId();

        iv_poster = (ImageView) findViewById(R.id.iv_poster);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_author = (TextView) findViewById(R.id.tv_author);
        tv_publish = (TextView) findViewById(R.id.tv_publish);
        tv_pubTime = (TextView) findViewById(R.id.tv_pubTime);
        tv_price = (TextView) findViewById(R.id.tv_price);

        ll_praise = (LinearLayout) findViewById(R.id.ll_praise);
        ll_share = (LinearLayout) findViewById(R.id.ll_share);
        ib_show_desc = (ImageButton) findViewById(R.id.ib_show_desc);
        tv_desc = (TextView) findViewById(R.id.tv_desc);
        ib_show_dir = (ImageButton) findViewById(R.id.ib_show_dir);
        webView = (WebView) findViewById(R.id.webview);
        ib_gaomai = (ImageButton) findViewById(R.id.gaomai);
        gv_xiangguan = (GridView) findViewById(R.id.gv_xiangguan);
        this.setTitleLeftImg(R.drawable.nav_back_white);
        // The title comes from the intent's book because the detail request has not finished yet.
        this.setTitle(book.getTitle());

        ll_praise.setOnClickListener(this);
        ll_share.setOnClickListener(this);
        ib_show_desc.setOnClickListener(this);
        ib_show_dir.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reading the user here rather than in onCreate means that coming back from LoginActivity
        // reloads the details with the new ucode.
        user = preferenceUtil.getUser();
        loadData();
    }

    private void loadData() {
        MyProgressDialog.progressDialog(this);
        // Logged-out users send an empty ucode.
        HttpResponseUtils.getInstace(this).postJson(HttpPath.BOOK_DETAIL, HttpPostParams.getInstance().getBookDetailParams(bid, user == null ? "" : user.getUcode()),
                new PostCommentResponseListener() {
                    public void requestCompleted(String response) throws JSONException {
                        // A null response means the request failed, so only the dialog is closed
                        // and the views keep their layout defaults.
                        if (response == null) {
                            MyProgressDialog.cancleProgress();
                        } else {
                            book = GsonHandler.getNoExportGson().fromJson(response, Book.class);
                            // Status 0 is success; on success the dialog is left open for
                            // loadBookAbout to close.
                            if (book.getStatus() == 0) {
                                ImageLoader.getInstance().displayImage("http://img.example/" + book.getPhoto(), iv_poster);
                                // Bought (isbuy 1) or free (price 0.0 or less) books show the read
                                // image; for example, price 12.5 with isbuy 0 keeps the default
                                // image.
                                if(book.getIsbuy()==1 || book.getPrice()<=0.0){
                                	ib_gaomai.setBackgroundResource(R.drawable.btn_yuedu);
                                }
                                // Attached only after a successful load, so taps before then do
                                // nothing.
                                ib_gaomai.setOnClickListener(BookDetailActivity.this);
                                tv_title.setText(book.getTitle());
                                tv_author.setText("作者：" + book.getAuthor());
                                tv_publish.setText("出版社：" + book.getPublish());
                                // pubTime is in seconds and Date needs milliseconds, so 1433116800
                                // becomes 1433116800000 and prints "2015.06" in UTC.
                                tv_pubTime.setText("出版时间：" + DATE_FORMAT.format(new Date(book.getPubTime() * 1000l)));
                                tv_price.setText("价格：￥" + book.getPrice());
                                tv_desc.setText("\t" + book.getDesc());
                                initWebView();
                                // The related-books callback closes the progress dialog opened in
                                // loadData.
                                loadBookAbout(book.getTags());
                            } else {
                                MyProgressDialog.cancleProgress();
                            }
                        }
                    }
                });
    }

    // Enables JavaScript, plugins and no-cache loading, makes the view transparent and renders the
    // book's dir field as HTML; with a null base URL, relative links in that HTML have no base to
    // resolve against.
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;
            }

        });
        // 0 is fully transparent ARGB, letting the layout's background show through.
        webView.setBackgroundColor(0); // 设置背景色
        webView.loadDataWithBaseURL(null, book.getDir(), "text/html", "utf-8", null);
    }

    // Closes the progress dialog whatever the response is; on success it binds the related books
    // to the grid, and on a null response the grid stays empty and books stays null.
    private synchronized void loadBookAbout(String tags) {
        HttpResponseUtils.getInstace(this).postJson(HttpPath.BOOK_ABOUT, HttpPostParams.getInstance().getBookAboutParams(tags), new PostCommentResponseListener() {
            @Override
            public void requestCompleted(String response) throws JSONException {
                MyProgressDialog.cancleProgress();
                if (response != null) {
                    books = GsonHandler.getNoExportGson().fromJson(response, new TypeToken<List<Book>>(){}.getType());
                    gv_xiangguan.setAdapter(new BookXiangguanAdapter(BookDetailActivity.this, books));
                    gv_xiangguan.setOnItemClickListener(BookDetailActivity.this);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_praise:
                // Logged-out users go to login; onResume then refreshes user when they return.
                if (user == null) {
                    Intent intent = new Intent(BookDetailActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    MyProgressDialog.progressDialog(this);
                    HttpResponseUtils.getInstace(this).postJson(HttpPath.BOOK_PRAISE, HttpPostParams.getInstance().getBookPraiseParams(bid, user.getUcode()),
                            new PostCommentResponseListener() {
                                public void requestCompleted(String response) throws JSONException {
                                    // The dialog closes before parsing; a null response shows no
                                    // toast at all.
                                    MyProgressDialog.cancleProgress();
                                    if (response != null) {
                                        Base base = GsonHandler.getNoExportGson().fromJson(response, Base.class);
                                        if (base.getStatus() == 0) {
                                            Toast.makeText(BookDetailActivity.this, "点赞成功", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(BookDetailActivity.this, "点赞失败", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            });
                }
                break;
            case R.id.gaomai:
            	// Same test as in loadData, so the button's image and its action agree: readable
            	// books open DianzishuContentActivity with "bookid" and "title" extras.
            	if(book.getIsbuy() == 1 || book.getPrice()<=0.0){
            		Intent intent = new Intent(BookDetailActivity.this, DianzishuContentActivity.class);
            		intent.putExtra("bookid", book.getId());
            		intent.putExtra("title", book.getTitle());
            		startActivity(intent);
                }else {
                    // Paid, unbought books need a logged-in user before PayActivity gets the whole
                    // book.
                    if (user == null) {
                        Intent intent = new Intent(BookDetailActivity.this, LoginActivity.class);
                        startActivity(intent);
                    } else {
                        if (book != null) {
                            Intent intent = new Intent(BookDetailActivity.this, PayActivity.class);
                            intent.putExtra("book", book);
                            startActivity(intent);
                        }
                    }
                }
                break;
            case R.id.ll_share:
                // The photo URL is passed as both the image and the link argument.
                ShareSDKUtil.show(this, book.getTitle(), "http://img.example/" + book.getPhoto(), book.getDesc(), null, "http://img.example/" + book.getPhoto());
                break;
            case R.id.ib_show_desc:
                // Expanding clears the ellipsis and turns off single-line mode; collapsing limits
                // the text to 4 lines ending in an ellipsis.
                if (desc_flag) {
                    desc_flag = false;
                    ib_show_desc.setBackgroundResource(R.drawable.cell_xiangqing_xiala);
                    tv_desc.setEllipsize(null);
                    tv_desc.setSingleLine(desc_flag);
                } else {
                    desc_flag = true;
                    ib_show_desc.setBackgroundResource(R.drawable.cell_xiangqing_shangla);
                    tv_desc.setMaxLines(4);
                    tv_desc.setEllipsize(TruncateAt.END);
                }
                break;
            case R.id.ib_show_dir:
                // Expanding lets the WebView wrap its content; collapsing fixes it at 70dp
                // converted to pixels for this screen's density.
                if (dir_flag) {
                    dir_flag = false;
                    ib_show_dir.setBackgroundResource(R.drawable.cell_xiangqing_xiala);
                    webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                } else {
                    dir_flag = true;
                    ib_show_dir.setBackgroundResource(R.drawable.cell_xiangqing_shangla);
                    webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, CommonUtils.dip2px(this, 70)));
                }
                break;
            default:
                // Any other view routed here must carry a numeric tag; a non-numeric tag makes
                // parseInt throw NumberFormatException.
                Object tag = v.getTag();
                if (tag != null) {
                    int position = Integer.parseInt(tag.toString());
                    Intent intent = new Intent(BookDetailActivity.this, BookDetailActivity.class);
                    intent.putExtra("period", position);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid has no header row, so position indexes books directly.
        Book b = books.get(position);
        Intent intent = new Intent(this, BookDetailActivity.class);
        intent.putExtra("book", b);
        startActivity(intent);
    }
}
