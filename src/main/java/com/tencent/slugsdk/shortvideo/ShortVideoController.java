/*
 * Builds the on-screen controls of a short-video player from an inflated layout: a seek bar with
 * elapsed and total time, a play/pause button, a definition chooser, and a bullet-comment switch
 * and input. User actions go out through OnStatusListener. The player pushes state back in through
 * setSeekTotalTime, setSeekCurrentTime, updatePlayStatus and initDefine. The control bar hides
 * itself after delayDismissTime using one shared Handler and Runnable, which the show, seek and
 * tap paths post or cancel. Use newInstance, because only it runs initView; the plain constructors
 * only call super and leave every view field and the handler null.
 */
package com.tencent.slugsdk.shortvideo;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tencent.slugsdk.R;
import com.tencent.slugsdk.SlugWebActivity;
import com.tencent.slugsdk.shortvideo.adapter.DefinitionItemAdapter;
import com.tencent.slugsdk.shortvideo.bean.VideoInfo;
import com.tencent.slugsdk.shortvideo.view.ChatPopwindow;
import com.tencent.slugsdk.util.AnimationUtil;
import com.tencent.slugsdk.util.NoDoubleClickUtils;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugNotchScreen;
import com.tencent.slugsdk.util.SlugUtil;

import java.util.ArrayList;
import java.util.List;

public class ShortVideoController extends RelativeLayout {

	private final String TAG = "ShortVideoController";
	/**
	 * Formats whole seconds as minutes and seconds, so 125 gives "02:05". Minutes are not capped
	 * at 59, so 3700 gives "61:40".
	 */
	private final String TIME_FORMAT_WITHOUT_HOUR = "%02d:%02d";
	/**
	 * Milliseconds the control bar stays up before delayRunnable hides it.
	 */
	private final int delayDismissTime = 3000;

	public TextView totalTime;
	public TextView currentPlayTime;
	public TextView definition;
	public SeekBar progressBar = null;

	private FrameLayout playerDefinition = null;
	private DefinitionItemAdapter definitionItemAdapter = null;
	private ImageView bottomPauseImg;
	private RelativeLayout controllerLayout;
	private RelativeLayout videoLayout;

	/**
	 * Decides whether the bottom button plays or pauses; it tracks this controller's actions, not
	 * the player's real state.
	 */
	private boolean isPause;
	private Handler handler;
	private MessageTips messageTips;
	private Runnable delayRunnable;
	private OnStatusListener listener;
	public List<String> defnInfos = new ArrayList<String>();// 清晰度列表
	private ListView definitionList = null;
	/**
	 * Index of the current definition in defnInfos; it is -1 when initDefine's selected name is
	 * not in the list.
	 */
	private int selectedPostion = 0;
	/**
	 * Seconds the user last dragged to, sent to seekTo when the drag ends.
	 */
	private int currentPostion = 0;
	/**
	 * True during a drag, so that setSeekCurrentTime does not overwrite the thumb and time the
	 * user is moving.
	 */
	private boolean isSeeking = false;
	/**
	 * Set when status 2 is shown; while it is set, taps on the video area are ignored.
	 */
	private boolean isError = false;
	private boolean danmuOpen = true;

	/**
	 * Callbacks to the owning player, installed by setOnStatusListener. onStopTrackingTouch and
	 * the definition list call it without a null check, inside try blocks that log any exception.
	 */
	interface OnStatusListener {
		void switchDefinition(String videoDef);

		void pauseClick();

		void playClick();

		void seekTo(int currentPlayTime);

		void onDefineChange(int visibility);

		void addDanmu(String msg);

		void setDanmuSwitch(boolean danmuSwitch);
	}

	public ShortVideoController(Context context) {
		super(context);
	}

	public ShortVideoController(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShortVideoController(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public static ShortVideoController newInstance(Context context, VideoInfo info) {
		// Inflates with a null parent, so the caller must add the result to a container. The cast
		// holds only if the layout's root is this class.
		ShortVideoController instance = (ShortVideoController) LayoutInflater.from(context).inflate(R.layout.slugsdk_svideo_player_controller, null);
		instance.initView(info);
		return instance;
	}

	private void initView(VideoInfo info) {
		this.totalTime = findViewById(R.id.sVideoTotalTime);
		this.currentPlayTime = findViewById(R.id.sVideoCurrentPlayTime);
		this.definition = findViewById(R.id.sVideoDefinition);
		this.progressBar = findViewById(R.id.sVideoProgressBar);
		this.progressBar.setThumb(getResources().getDrawable(R.drawable.slugsdk_svideo_player_seekbar_thumb));
		this.definitionList = findViewById(R.id.sVideoDefinitionList);
		this.playerDefinition = findViewById(R.id.sVideoDefinitionLayout);

		controllerLayout = findViewById(R.id.sVideoControllerLayout);
		bottomPauseImg = findViewById(R.id.sVideoStartPauseBtn);
		videoLayout = findViewById(R.id.sVideoLayout);

		// Extra room for a display cutout. It is taken only when the activity in
		// SlugWebActivity.weakReference is still alive and reports a notch; otherwise it stays 0.
		int notchHeight = 0;
		if (SlugWebActivity.weakReference.get() != null) {
			if(SlugNotchScreen.isNotchScreen(SlugWebActivity.weakReference.get())) {
				notchHeight = SlugNotchScreen.getNotchHeight(getContext());
			}
		}

		// The video area stays clear of the right-side panel width plus the notch, and the
		// definition panel widens by twice the notch; a 40 px notch adds 80 px.
		LayoutParams videoParams = (LayoutParams) videoLayout.getLayoutParams();
		videoParams.rightMargin = notchHeight
				+ getResources().getDimensionPixelSize(R.dimen.slugsdk_main_right_width);
		videoLayout.setLayoutParams(videoParams);

		LayoutParams pdParams = (LayoutParams) playerDefinition.getLayoutParams();
		pdParams.width = getResources().getDimensionPixelSize(R.dimen.slugsdk_svideo_define_width)
				+ 2 * notchHeight;
		playerDefinition.setLayoutParams(pdParams);

		// Order matters here: setData calls messageTips.updatePlayStatus, so
		// initMediaPlayerPauseView must run first.
		initMediaPlayerPauseView();
		initListener();
		initDanmuListener();
		setData(info);
		this.handler = new Handler();
		// Hides only the control bar. It is posted with delayDismissTime and cancelled with
		// removeCallbacks whenever the bar must stay up.
		this.delayRunnable = new Runnable() {
			public void run() {
				controllerLayout.setVisibility(View.INVISIBLE);
			}
		};
	}

	/**
	 * Creates the status overlay; its OK button resumes play through showPlayView. Any failure is
	 * only logged.
	 */
	private void initMediaPlayerPauseView() {
		try {
			SlugLog.i(TAG, "start initMediaPlayerPauseView");
			messageTips = new MessageTips(getContext(), this);
			messageTips.setButtonCallback(new MessageTips.TipsButtonCallback() {
				@Override
				public void okCallback() {
					showPlayView();
				}
			});

		} catch(Exception e) {
			SlugLog.e(TAG, e);
		}
	}

	/**
	 * Pads the seek row so it lines up with the video once the video is scaled to the screen
	 * height, with 16:9 assumed when the size is unknown. For example, on a 2340x1080 screen a
	 * 16:9 video is 1920 wide, which leaves 210 px on each side; that is added to 26 dp.
	 */
	public void setData(VideoInfo videoInfo) {
		float ratio = 1280f / 720f;
		if (videoInfo.width > 0 && videoInfo.height > 0) {
			ratio = videoInfo.width / (float)videoInfo.height;
		}
		int padding = SlugUtil.dpToPx(getContext(), 26);
		int maxWidth = getResources().getDisplayMetrics().widthPixels;//屏幕宽
		int screenHeight = getResources().getDisplayMetrics().heightPixels;
		int videoMaxWidth = (int) (screenHeight * ratio);
		int videoWidth = videoMaxWidth > maxWidth ? maxWidth : videoMaxWidth;

		int desPadding = (maxWidth - videoWidth)/2;
		// A video wider than the screen is capped at the screen width, and negative padding is
		// clamped to 0.
		desPadding = desPadding < 0 ? 0 : desPadding;
		padding = padding + desPadding;
		((LinearLayout) findViewById(R.id.sVideoControllerSeek)).setPadding(padding, 0, padding, 0);

		// Resets the overlay to status 1 with no text whenever new data is set.
		messageTips.updatePlayStatus(1, "");
	}

	/**
	 * Status 2 marks a failure: it shows retry text and sets isError. Any other code clears
	 * isError. The code itself is forwarded unchanged to MessageTips.
	 */
	public void updatePlayStatus(int status) {
		String dscp = "";
		if (status == 2) {
			isError = true;
			dscp = "播放失败，请重试";
		} else {
			isError = false;
		}
		messageTips.updatePlayStatus(status, dscp);
	}

	private void initListener() {
		this.progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags update the label. Progress is in seconds, because
				// setSeekTotalTime sets the maximum in seconds.
				if (fromUser) {
					try {
						currentPostion = progress;
						currentPlayTime.setText(String.format(TIME_FORMAT_WITHOUT_HOUR, progress / 60, progress % 60));
					} catch (Exception e) {
						SlugLog.e(TAG, e);
					}
				}
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				SlugLog.d(TAG, "onStartTrackingTouch");
				isSeeking = true;
				// The bar must not auto-hide while the thumb is held.
				handler.removeCallbacks(delayRunnable);
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				SlugLog.d(TAG, "onStopTrackingTouch");
				try {
					// Status 3 is sent before the seek. The drag end also shows the pause icon,
					// clears isPause and restarts the hide timer.
					updatePlayStatus(3);
					listener.seekTo(currentPostion);
					bottomPauseImg
							.setImageDrawable(getResources().getDrawable(R.drawable.slugsdk_svideo_controller_btn_pause));
					handler.postDelayed(delayRunnable, delayDismissTime);
					isPause = false;
					isSeeking = false;
				} catch (Exception e) {
					SlugLog.e(TAG, e);
				}
			}
		});

		this.definition.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Refreshes the list and its highlight, then shows the panel in place of the bar
				// with the hide timer stopped. The panel closes on a pick, on a video tap, or on
				// pause.
				if (playerDefinition != null && definitionList != null) {
					SlugLog.i(TAG, "addPlayerDefinition notifyDataSetChanged" + defnInfos.toString() + ";selectedPostion:"
							+ selectedPostion);
					if (definitionItemAdapter != null) {
						definitionItemAdapter.notifyDataSetChanged();
						definitionItemAdapter.setSelectedItem(selectedPostion);
					}
					setDefineView(View.VISIBLE);
					controllerLayout.setVisibility(View.INVISIBLE);
					handler.removeCallbacks(delayRunnable);
				}
			}
		});

		videoLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isError) {
					return;
				}
				// When isDoubleClick returns true the video pauses. Otherwise the tap closes an
				// open definition panel, or else toggles the bar.
				if (NoDoubleClickUtils.isDoubleClick()) {
					showPauseView();
				}
				else {
					if (playerDefinition.getVisibility() == View.VISIBLE) {
						setDefineView(View.INVISIBLE);
					}
					else {
						setVisibilityAnim(controllerLayout.getVisibility());
					}
				}
			}
		});

		bottomPauseImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isPause) {
					showPlayView();
				}
				else {
					showPauseView();
				}
			}
		});
	}

	/**
	 * The bar's bullet-comment switch turns them on and off; its input button opens the input
	 * window, whose sent text becomes a new comment.
	 */
	private void initDanmuListener() {
		final ImageView danmuSwitch = findViewById(R.id.sVideoDanmuSwitch);
		danmuSwitch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The switch starts on, and the icon is swapped to match after each toggle.
				danmuOpen = !danmuOpen;
				danmuSwitch.setImageResource(danmuOpen ? R.drawable.slugsdk_player_controller_danma_open
						: R.drawable.slugsdk_player_controller_danma_close);
				if (listener != null) {
					listener.setDanmuSwitch(danmuOpen);
				}
			}
		});
		// The popup is built once here and reused by every tap on the input button.
		final ChatPopwindow chatPopwindow = new ChatPopwindow(getContext(), 20);
		chatPopwindow.setCallback(new ChatPopwindow.OnCallback() {
			@Override
			public void onComplete(String chatContent) {
			}

			@Override
			public void onSendText(String chatContent) {
				// Null or empty text is dropped, and nothing is sent when no listener is set.
				if (listener != null && !TextUtils.isEmpty(chatContent)) {
					listener.addDanmu(chatContent);
				}
			}
		});
		findViewById(R.id.sVideoDanmuInput).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				chatPopwindow.show(v);
			}
		});
	}

	/**
	 * Shows status 0 on the overlay, tells the listener to pause, closes the definition panel and
	 * switches the button to the play icon. The hide timer is left as it is.
	 */
	private void showPauseView() {
		messageTips.updatePlayStatus(0, "");
		if (listener != null) {
			listener.pauseClick();
		}
		isPause = true;
		setDefineView(View.INVISIBLE);
		bottomPauseImg.setImageDrawable(getResources().getDrawable(R.drawable.slugsdk_svideo_controller_btn_play));
	}

	/**
	 * Starts play through the listener and restarts the hide timer; it does not touch messageTips
	 * itself.
	 */
	private void showPlayView() {
		if (listener != null) {
			listener.playClick();
		}
		handler.postDelayed(delayRunnable, delayDismissTime);
		isPause = false;
		bottomPauseImg.setImageDrawable(getResources().getDrawable(R.drawable.slugsdk_svideo_controller_btn_pause));
	}

	/**
	 * Takes the bar's current visibility and flips it. A hidden bar slides in from the bottom and
	 * arms the hide timer; a visible bar slides out and cancels the timer. Visibility changes only
	 * when the animation ends, so a tap during the animation still sees the old state.
	 */
	private void setVisibilityAnim(int visibility) {
		if (visibility == View.GONE || visibility == View.INVISIBLE) {
			controllerLayout.startAnimation(AnimationUtil.bottomIn(getContext(),new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}
				public void onAnimationRepeat(Animation animation) {
				}
				public void onAnimationEnd(Animation animation) {
					controllerLayout.setVisibility(View.VISIBLE);
				}
			}));
			handler.postDelayed(delayRunnable, delayDismissTime);
		}
		else {
			controllerLayout.startAnimation(AnimationUtil.bottomOut(getContext(),new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}
				public void onAnimationRepeat(Animation animation) {
				}
				public void onAnimationEnd(Animation animation) {
					controllerLayout.setVisibility(View.INVISIBLE);
				}
			}));
			handler.removeCallbacks(delayRunnable);
		}
	}

	public void setOnStatusListener(OnStatusListener listener) {
		this.listener = listener;
	}

	public void setSeekTotalTime(long totalSeconds) {
		// Sets the seek range in whole seconds; the long is cast to int for SeekBar.
		this.progressBar.setMax((int) totalSeconds);
		this.totalTime.setText(String.format(TIME_FORMAT_WITHOUT_HOUR, totalSeconds / 60L, totalSeconds % 60L));
	}

	public void setSeekCurrentTime(long currentSeconds) {
		// Skipped while dragging, so player updates do not fight the user's thumb.
		if (isSeeking) {
			return;
		}
		this.currentPlayTime.setText(
				String.format(TIME_FORMAT_WITHOUT_HOUR, currentSeconds / 60L, currentSeconds % 60L));
		this.progressBar.setProgress((int) currentSeconds);
	}

	/**
	 * Keeps the caller's list itself rather than a copy, and builds a new adapter on each call. An
	 * item click tells the listener, updates the label and selection, and closes the panel.
	 */
	public void initDefine(List<String> defnInfos, String selectedDefine) {
		SlugLog.i(TAG, "addPlayerDefinition defnInfos" + this.defnInfos.toString());
		this.defnInfos = defnInfos;
		this.definition.setText(selectedDefine);
		this.selectedPostion = defnInfos.indexOf(selectedDefine);

		definitionItemAdapter = new DefinitionItemAdapter(this.getContext(), selectedPostion, this.defnInfos);
		definitionList.setAdapter(definitionItemAdapter);
		definitionItemAdapter.setSelectedItem(selectedPostion);
		definitionItemAdapter.setListener(new DefinitionItemAdapter.OnSelectListener() {
			
			@Override
			public void onSelect(String item_selected) {
				definition.setText(item_selected);
			}
		});
		
		definitionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// Reads the field rather than the parameter, so it always uses the list from
					// the latest initDefine.
					String defName = ShortVideoController.this.defnInfos.get(position);
					SlugLog.i(TAG, "getDefName:" + defName + ";position:" + position);
					listener.switchDefinition(defName);
					definition.setText(defName);
					selectedPostion = position;
					definitionItemAdapter.setSelectedItem(position);
					setDefineView(View.INVISIBLE);
				} catch (Exception e) {
					SlugLog.e(TAG, e);
				}
			}
		});
	}

	/**
	 * Acts only when the bar is hidden, so calls made while it is visible post no extra hide
	 * timers.
	 */
	public void show() {
		if (this.controllerLayout.getVisibility() != View.VISIBLE) {
			this.controllerLayout.setVisibility(View.VISIBLE);
			this.handler.postDelayed(this.delayRunnable, delayDismissTime);
		}
	}
	
	/**
	 * Returns the controls to the playing state with the bar and panel hidden; it does not cancel
	 * a pending hide.
	 */
	public void resetStatus() {
		isPause = false;
		setDefineView(View.INVISIBLE);
		controllerLayout.setVisibility(View.INVISIBLE);
		bottomPauseImg.setImageDrawable(getResources().getDrawable(R.drawable.slugsdk_svideo_controller_btn_pause));
	}

	/**
	 * Releases only messageTips and nulls it, so a second call does nothing.
	 */
	public void destroy() {
		try {
			if (messageTips != null) {
				messageTips.destroy();
				messageTips = null;
			}
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
	}

	/**
	 * Every show or hide of the definition panel goes through here so that the listener hears of
	 * it.
	 */
	private void setDefineView(int visibility) {
		this.playerDefinition.setVisibility(visibility);
		if (listener != null) {
			listener.onDefineChange(visibility);
		}
	}
}
