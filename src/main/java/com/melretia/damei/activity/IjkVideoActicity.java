/*
 * Plays one video, chosen by vid, from the server in a VideoView, with a play/pause image that
 * toggles it. For any type other than 1, a handler checks the position every half second while
 * playing. Once that position reaches PREVIEW_TIME, playback stops for good, previewEnded is set,
 * and a dialog whose buy button closes the screen is shown. pause() and completion cancel the
 * pending check, and onDestroy removes every message.
 */
package com.melretia.damei.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.melretia.damei.R;

/**
 * 视频播放。extras: "vid" 视频文件编号；"type" 1 已购买或免费，可看完整视频；其他（0 未购买）只能试看
 * PREVIEW_TIME，到时停止播放并提示购买。
 */
@SuppressLint("HandlerLeak")
public class IjkVideoActicity extends MyActivity implements View.OnClickListener {
	// 未购买时可试看的时长（毫秒）
	public static final int PREVIEW_TIME = 60 * 1000;
	private static final String VIDEO_URL = "http://server.example/video/";
	/**
	 * Message code for the position check, the only message the handler sends to itself.
	 */
	private static final int CHECK_POSITION = 1;

	private VideoView videoView;
	private ImageView iv_play;
	private TextView tv_tishi;
	private int type;
	// 试看结束后不能再播放
	private boolean previewEnded = false;

	// 未购买时每半秒查看一次播放位置，到试看时长即停止
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == CHECK_POSITION) {
				// Example: at 59,800 ms the check is sent again, and at the next one, near 60,300
				// ms, the position is at least 60,000 and the preview ends. The stop can therefore
				// come up to about half a second late.
				if (videoView.getCurrentPosition() >= PREVIEW_TIME) {
					endPreview();
				} else {
					sendEmptyMessageDelayed(CHECK_POSITION, 500);
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_small2);
		setTitle("视频播放");
		setTitleLeftImg(R.drawable.nav_back_white);

		String vid = getIntent().getStringExtra("vid");
		type = getIntent().getIntExtra("type", 0);

		videoView = (VideoView) findViewById(R.id.videoview);
		iv_play = (ImageView) findViewById(R.id.play);
		tv_tishi = (TextView) findViewById(R.id.tv_tishi);

		if (type == 1) {
			tv_tishi.setVisibility(View.GONE);
		} else {
			// PREVIEW_TIME / 1000 gives 60, the seconds shown in the hint.
			tv_tishi.setText("未购买只能试看" + PREVIEW_TIME / 1000 + "秒，购买后观看完整视频");
		}
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Completion stops the checks and shows the play image; a later tap calls play
				// again.
				handler.removeMessages(CHECK_POSITION);
				iv_play.setImageResource(R.drawable.media_play);
			}
		});
		iv_play.setOnClickListener(this);

		videoView.setVideoURI(Uri.parse(VIDEO_URL + vid + ".mp4"));
		play();
	}

	private void play() {
		// After the preview has ended the video has been stopped, so play only shows the buy
		// dialog again.
		if (previewEnded) {
			showBuyDialog();
			return;
		}
		videoView.start();
		iv_play.setImageResource(R.drawable.media_pause);
		if (type != 1) {
			// Removing first keeps at most one chain of checks alive, even when play runs twice in
			// a row.
			handler.removeMessages(CHECK_POSITION);
			handler.sendEmptyMessage(CHECK_POSITION);
		}
	}

	private void pause() {
		videoView.pause();
		handler.removeMessages(CHECK_POSITION);
		iv_play.setImageResource(R.drawable.media_play);
	}

	private void endPreview() {
		previewEnded = true;
		handler.removeMessages(CHECK_POSITION);
		videoView.pause();
		// stopPlayback releases the player, which is why play refuses afterwards instead of
		// calling start again.
		videoView.stopPlayback();
		iv_play.setImageResource(R.drawable.media_play);
		showBuyDialog();
	}

	private void showBuyDialog() {
		new AlertDialog.Builder(this).setTitle("试看结束").setMessage("购买后观看完整视频")
				.setPositiveButton("去购买", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 回到视频详情页，在那里购买
						finish();
					}
				}).setNegativeButton("取消", null).show();
	}

	@Override
	public void onClick(View v) {
		// The tap toggles on isPlaying, so a video that has not started yet counts as paused and
		// the tap calls play.
		if (videoView.isPlaying()) {
			pause();
		} else {
			play();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only a playing video is paused, so an already paused or ended one keeps its image and
		// state.
		if (videoView.isPlaying()) {
			pause();
		}
	}

	@Override
	protected void onDestroy() {
		// Clears every pending check before stopping, so no check touches the VideoView of a
		// destroyed screen.
		handler.removeCallbacksAndMessages(null);
		videoView.stopPlayback();
		super.onDestroy();
	}
}
