/*
 * Shows a vertically paged feed of short videos inside a relative layout, once an age check
 * decides whether playback is allowed. On approval it requests a first page of VideoInfo entries.
 * When they arrive on the handler's thread, it builds a player for the first entry, creates the
 * pager and starts a one-second progress timer. The pager adapter keeps up to three players per
 * mode group (mode 1, or any other mode) and reuses them round-robin. It starts playback when a
 * page becomes primary and reports how long the previous one was watched. Page changes and upward
 * swipes near the end request more pages, guarded by allowLoadMoreData, and destroy or
 * itemVideoDestroy tear down players, tips, toast and timers.
 */
package com.tencent.slugsdk.shortvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tencent.slugsdk.R;
import com.tencent.slugsdk.shortvideo.bean.VideoInfo;
import com.tencent.slugsdk.shortvideo.http.ShortVideoRequest;
import com.tencent.slugsdk.shortvideo.http.bean.VideoResponseBean;
import com.tencent.slugsdk.shortvideo.view.ShortVideoToast;
import com.tencent.slugsdk.util.ImageLoaderUitl;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugUtil;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

//媒体容器

public class ShortVideoTabView extends RelativeLayout{
    /**
     * Log tag passed to every SlugLog call in this class.
     */
    private static final String TAG = "ShortVideoTabView";
    //默认播放位置
    private int defaultListPlayPosition = 0;
    /**
     * Index of the page last reported by onPageSelected; the touch listener and the preload check
     * compare it with the list size.
     */
    public int selectedPosition = 0;
    /**
     * Entries in page order, and the adapter count is its size. Fetched pages are appended to its
     * end, each entry keeps its assigned player in shortVideoPlayer, and destroy sets the list to
     * null.
     */
    public List<VideoInfo> videoInfoArr = new LinkedList<>();
    private Context context;
    private Handler handler;
    /**
     * Owner whose destroy() is called when the blocking overlay is clicked.
     */
    private ShortVideoView clickCallback;
    private ImageView adultImageView;
    //还剩多少个端自动加载
    private int remainSize = 5;
    //防止重复拉取数据标志
    private boolean allowLoadMoreData = true;
    //拉取首屏数据成功
    private final int GET_VIDEO_LIST_INIT_SUCCESS = 1;
    //拉取数据成功
    private final int GET_VIDEO_LIST_SUCCESS = 3;
    /**
     * Player of the current primary page: set in setPrimaryItem, polled each second by the
     * progress timer, and paused by adultVerifyFail.
     */
    public ShortVideoPlayer curShortPlayVideo;
    /**
     * Player that was primary before the current one. It is paused when the pager returns to an
     * already prepared page, and its mediaPrepared flag is cleared when a fresh page starts.
     */
    private ShortVideoPlayer lastShortPlayVideo;
    /**
     * Raw screen coordinates taken at the first ACTION_MOVE of a gesture, not at ACTION_DOWN;
     * ACTION_UP measures the swipe from them.
     */
    private float touchDownX = 0;
    private float touchDownY = 0;
    /**
     * True between the first ACTION_MOVE and ACTION_UP, so only the first move of a gesture
     * records the start point.
     */
    private boolean triggeredTouchMove = false;
    /**
     * Direction of the last swipe: true when the finger ended at or above its start point (deltaY
     * <= 0).
     */
    private boolean touchMoveUp = false;
    /**
     * Kept so a later page fetch can call notifyDataSetChanged; null until initViews runs.
     */
    private PagerAdapter pageAdpater;
    /**
     * While true, setPrimaryItem neither starts nor pauses anything; it is set when the age check
     * fails while a player is current.
     */
    public boolean isStop = false;
    /**
     * Uptime in ms when the current primary player was started, used for the watch time reported
     * on the next page change.
     */
    private long lastPlayerStayTime;
    //tga播放器列表
    private List<ShortVideoPlayer> tgaShortVideoPlayerList = new LinkedList<>();
    /**
     * Round-robin counter used once the mode-1 pool holds three players; its value modulo 3 picks
     * the player to reuse.
     */
    private int indexTga;
    //B站播放器列表
    private List<ShortVideoPlayer> bliShortVideoPlayerList = new LinkedList<>();
    /**
     * Same round-robin counter for the pool of players whose mode is not 1.
     */
    private int indexBli;
    /**
     * Serialises instantiateItem and destroyItem, so pool selection and view attach or detach do
     * not interleave.
     */
    private Object lock = new Object();
    /**
     * Period in ms of the progress timer, and the divisor that turns stay time into seconds.
     */
    private final int ONE_SECOND = 1000;
    /**
     * Created at construction, so it posts to the constructor thread's looper; it drives the
     * progress timer.
     */
    private Handler playTimeHandler = new Handler();
    /**
     * Kept so releasePlayTimeHandler can remove it; null before the timer starts and after
     * release.
     */
    private Runnable playTimeRunnable = null;
    /**
     * Set whenever adultVerifyFail runs, that is when the age check denies playback or the user
     * exits it.
     */
    public boolean needExit = false;
    /**
     * Age check helper. Its horizontal picture URL is used for the overlay, and itemVideoDestroy
     * destroys it.
     */
    private AdultCertify adultCertify;
    /**
     * Status and retry panel: updatePlayStatus gets code 1 after the first page loads, 2 with the
     * error text, and 3 when retry is pressed.
     */
    private MessageTips messageTips;
    /**
     * Shared toast instance, used for the first-video and last-video hints.
     */
    private ShortVideoToast shortVideoToast;

    /**
     * Only wires things up: it builds the message handler, starts the age check whose approval
     * triggers the first fetch, and creates the tips panel and the toast. Failures are logged, not
     * thrown. The position is the preferred starting page; initViews resets it to 0 if the list is
     * shorter.
     */
    public ShortVideoTabView(final Context context, final ShortVideoView callback, final int position) {
        super(context);
        try {
            SlugLog.i(TAG, "start ShortVideoTabView");
            this.context = context;
            this.defaultListPlayPosition = position;
            this.clickCallback = callback;
            // The handler is created with the constructor thread's looper, on which fetch results
            // arrive. A later page is handled at once, in the step that adds it to the list, so
            // the pager never sees the list grown before its adapter is told.
            handler = new Handler() {
                // Code 1 runs initPlayVideo before initViews, so entry 0 already has its player
                // when the pager instantiates that page, and the adapter reloads it instead of
                // taking a pool slot.
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    try {
                        SlugLog.i(TAG, "start handleMessage");
                        switch (msg.what) {
                            case GET_VIDEO_LIST_INIT_SUCCESS:
                                SlugLog.i(TAG, "GET_VIDEO_LIST_INIT_SUCCESS");
                                messageTips.updatePlayStatus(1, "");
                                initPlayVideo();
                                initViews();
                                startPlayTimeHandler();
                                break;
                            case GET_VIDEO_LIST_SUCCESS:
                                SlugLog.i(TAG, "GET_VIDEO_LIST_SUCCESS");
                                // Only tells the pager the count grew; existing pages and their
                                // players are kept.
                                pageAdpater.notifyDataSetChanged();
                                break;
                        }
                        setBackgroundResource(R.drawable.slugsdk_svideo_bg_error);
                    } catch (Exception e) {
                        SlugLog.e(TAG, e);
                    }
                }
            };

            //校验用户是否受限
             adultCertify = new AdultCertify();
            // The result decides the whole flow: approval requests the first page with isInit
            // true, while denial or exit goes to adultVerifyFail and the blocking overlay.
            adultCertify.checkAdultCer(context, new AdultCertify.OnCheckAdult() {
                @Override
                public void onResult(boolean canPlay) {
                    if (canPlay) {
                        fetchVideoListData(true);
                    } else {
                        adultVerifyFail();
                    }
                }
                @Override
                public void onVideoExit() {
                    adultVerifyFail();
                }
            });
            messageTips = new MessageTips(context, this);
            // Retry repeats the initial fetch, so a success after an earlier failure still takes
            // the code 1 path that builds the pager.
            messageTips.setButtonCallback(new MessageTips.TipsButtonCallback() {
                @Override
                public void okCallback() {
                    SlugLog.i(TAG, "messageTips okCallback");
                    messageTips.updatePlayStatus(3, "");
                    fetchVideoListData(true);
                }
            });
            shortVideoToast = ShortVideoToast.getInstance();
            shortVideoToast.init(this);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * If a player is current, pauses it and sets isStop, so setPrimaryItem does nothing from then
     * on. Either way it marks needExit. The overlay is created in a runnable posted to the
     * handler, so the view work runs on the handler's looper thread, whichever thread the age
     * check calls back on.
     */
    private void adultVerifyFail() {
        if (curShortPlayVideo != null) {
            isStop = true;
            curShortPlayVideo.pause();
        }
        needExit = true;
        handler.post(new Runnable() {

            @Override
            public void run() {
                adultImageView = new ImageView(context);
                adultImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                LayoutParams layoutParams = SlugUtil.getRelativeWrapLayoutParams();
                layoutParams.addRule(CENTER_IN_PARENT);
                layoutParams.width = 3250;
                layoutParams.height = 1500;
                adultImageView.setLayoutParams(layoutParams);
                // Clicking the overlay destroys the owning view through clickCallback; the image
                // reference is dropped only when that callback exists.
                adultImageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SlugLog.i(TAG, "adult window clicked");
                        if (clickCallback != null) {
                            clickCallback.destroy();
                            adultImageView = null;
                        }
                    }
                });
                refreshAdultView();
                addView(adultImageView);
            }
        });
    }

    /**
     * Loads the horizontal picture URL from the age checker into the overlay, or the bundled
     * landscape drawable when the URL is null or empty. Does nothing until both the overlay and
     * the checker exist.
     */
    private void refreshAdultView() {
        if (adultImageView != null && adultCertify != null) {
            String imageUrl = adultCertify.getHorizontalScreenPic();
            if (!TextUtils.isEmpty(imageUrl)) {
                ImageLoaderUitl.loadimage(imageUrl, adultImageView);
            } else {
                adultImageView.setImageDrawable(getResources().getDrawable(R.drawable.slugsdk_svideo_adult_ban_landscape));
            }
        }
    }

    //获取视频合集
    private void fetchVideoListData(final boolean isInit) {
        // Thin wrapper around realInit; exceptions thrown while starting the request are logged
        // and swallowed.
        try {
            SlugLog.i(TAG, "start fetchVideoListData");
            try {
                SlugLog.i(TAG, "start fetchVideoListData runable，isInit：" + isInit);
                realInit(isInit);
            } catch (Exception e) {
                SlugLog.e(TAG, e);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Starts one recommendation request; isInit decides how the result is used. The first page is
     * queued through sendMessage and builds the pager, while later pages only refresh the adapter.
     * The empty, filled and failed outcomes all set allowLoadMoreData back to true, so the next
     * preload can fire.
     */
    private void realInit(final boolean isInit) {
        ShortVideoRequest.RequestCallback callback = new ShortVideoRequest.RequestCallback() {
            @Override
            public void successCallback(JSONObject result) {
                try {
                    SlugLog.i(TAG, "start requestGet responseCallback :" + result.toString());
                    VideoResponseBean videoListBean = new VideoResponseBean(result);
                    // An empty response is treated like a failure. The list stays unchanged and no
                    // adapter update is sent.
                    if (videoListBean.videoInfoList.size() == 0) {
                        //刷新错误
                        if (isInit) {
                            // Only the initial fetch shows the error panel; an empty later page is
                            // dropped without any message.
                            showErrorView();
                        }
                        allowLoadMoreData = true;
                        return;
                    }
                    // For the first page, the entries are in the list before the code 1 message is
                    // queued, so initPlayVideo can read entry 0.
                    videoInfoArr.addAll(videoListBean.videoInfoList);
                    allowLoadMoreData = true;
                    Message message;
                    if (isInit) {
                        message = Message.obtain();
                        message.what = GET_VIDEO_LIST_INIT_SUCCESS;
                        // sendMessage queues the first-page work on the handler's looper instead
                        // of running it inside this callback.
                        handler.sendMessage(message);
                        return;
                    }
                    message = Message.obtain();
                    message.what = GET_VIDEO_LIST_SUCCESS;
                    handler.dispatchMessage(message);
                } catch (Exception e) {
                    SlugLog.e(TAG, e);
                }
            }

            @Override
            public void failedCallback(String msg) {
                try {
                    SlugLog.i(TAG, "start failedCallback");
                    if (isInit) {
                        showErrorView();
                    }
                    // Re-enables paging fetches, so the next page selection or upward swipe near
                    // the end can try again.
                    allowLoadMoreData = true;
                    SlugLog.e(TAG, "failedCallback:" + msg);
                } catch (Exception e) {
                    SlugLog.e(TAG, e);
                }
            }
        };

        ShortVideoRequest.videoRecommendGet(callback);
    }

    /**
     * Posted to the handler, so the background and panel change run on its looper thread; the
     * panel gets status 2 with the retry text.
     */
    private void showErrorView() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    SlugLog.i(TAG, "failedCallback  messageTips show");
                    setBackgroundResource(R.drawable.slugsdk_svideo_bg_error);
                    messageTips.updatePlayStatus(2, "服务器开小差啦，请重试");
                } catch (Exception e) {
                    SlugLog.e(TAG, e);
                }
            }
        });
    }

    private void test(boolean isInit) {
        VideoInfo videoInfo1 = new VideoInfo();
        videoInfo1.vid = "BV1S54y1G7zj";
        videoInfo1.title = "111";
        videoInfoArr.add(videoInfo1);
        VideoInfo videoInfo2 = new VideoInfo();
        videoInfo2.vid = "BV1Bh411Z7F1";
        videoInfo2.title = "222";
        videoInfoArr.add(videoInfo2);
        VideoInfo videoInfo3 = new VideoInfo();
        videoInfo3.title = "333";
        videoInfo3.vid = "BV17p4y167Nc";
        videoInfoArr.add(videoInfo3);
        VideoInfo videoInfo6 = new VideoInfo();
        videoInfo6.title = "444";
        videoInfo6.mode = 1;
        videoInfo6.vid = "o3012hhp8jg";
        videoInfoArr.add(videoInfo6);
        VideoInfo videoInfo7 = new VideoInfo();
        videoInfo7.title = "555";
        videoInfo7.mode = 1;
        videoInfo7.vid = "i0551ce0ahn";
        videoInfoArr.add(videoInfo7);
        VideoInfo videoInfo4 = new VideoInfo();
        videoInfo4.title = "666";
        videoInfo4.mode = 1;
        videoInfo4.vid = "p14297e8jnf";
        videoInfoArr.add(videoInfo4);
        VideoInfo videoInfo10 = new VideoInfo();
        videoInfo10.title = "777";
        videoInfo10.mode = 1;
        videoInfo10.vid = "w07587czemr";
        videoInfoArr.add(videoInfo10);
        VideoInfo videoInfo5 = new VideoInfo();
        videoInfo5.title = "888";
        videoInfo5.mode = 1;
        videoInfo5.vid = "v3010qx16w3";
        videoInfoArr.add(videoInfo5);
        VideoInfo videoInfo8 = new VideoInfo();
        videoInfo8.title = "888";
        videoInfo8.vid = "BV1ky4y1v7zk";
        videoInfoArr.add(videoInfo8);
        VideoInfo videoInfo9 = new VideoInfo();
        videoInfo9.title = "999";
        videoInfo9.vid = "BV1354y1x7oz";
        videoInfoArr.add(videoInfo9);

        allowLoadMoreData = true;
        Message message;
        if (isInit) {
            message = Message.obtain();
            message.what = GET_VIDEO_LIST_INIT_SUCCESS;
        }
        else {
            message = Message.obtain();
            message.what = GET_VIDEO_LIST_SUCCESS;
        }
        handler.sendMessage(message);
    }

    /**
     * Creates the player for entry 0 before the pager exists, adds it to the pool for its mode and
     * shows its controller. The adapter later finds this player already set and reloads it. Entry
     * 0 is used even when the pager starts at another position.
     */
    private void initPlayVideo() {
        VideoInfo currentVideoInfo = videoInfoArr.get(0);
        if (null == currentVideoInfo) {
            return;
        }
        //视频初始化
        currentVideoInfo.shortVideoPlayer = addPlayerView(currentVideoInfo, false);
        // Mode 1 entries go to the tga pool and every other mode to the bli pool; instantiateItem
        // uses the same split.
        if (currentVideoInfo.mode == 1) {
            tgaShortVideoPlayerList.add(currentVideoInfo.shortVideoPlayer);
        } else {
            bliShortVideoPlayerList.add(currentVideoInfo.shortVideoPlayer);
        }
        currentVideoInfo.shortVideoPlayer.showController();
    }

    /**
     * Builds the pager, its adapter, the touch listener and the page listener over videoInfoArr;
     * it is called from the code 1 message.
     */
    private void initViews() {
        try {
            SlugLog.i(TAG, "start initViews");
            VerticalViewPager vPageView = new VerticalViewPager(context);
            addView(vPageView);
            vPageView.setAdapter(pageAdpater = new PagerAdapter() {
                @Override
                public int getCount() {
                    // The pager reads this again after notifyDataSetChanged, so pages fetched
                    // later become reachable.
                    return videoInfoArr.size();
                }

                // Picks a player for the page. An entry that already has one reloads it. Otherwise
                // a new player is created while its mode pool holds fewer than three; after that,
                // pool slots are reused round-robin. For mode-1 pages with a full pool, indexTga
                // 0, 1, 2, 3 selects slots 0, 1, 2, 0, each reloaded with the new entry.
                // mediaPrepared is then cleared, so setPrimaryItem starts the player fresh when
                // this page becomes primary.
                @Override
                public Object instantiateItem(final ViewGroup container, final int position) {
                    VerticalViewItem itemView = new VerticalViewItem(context, position);
                    synchronized (lock) {
                        SlugLog.i(TAG, "initViews instantiateItemObject,position:" + position);
                        VideoInfo videoInfo = videoInfoArr.get(position);
                        if (videoInfo.shortVideoPlayer == null) {
                            List<ShortVideoPlayer> playerList;
                            if (videoInfo.mode == 1) {
                                playerList = tgaShortVideoPlayerList;
                            } else {
                                playerList = bliShortVideoPlayerList;
                            }
                            int listSize = playerList.size();
                            if (listSize < 3) {
                                videoInfo.shortVideoPlayer = addPlayerView(videoInfo, false);
                                playerList.add(videoInfo.shortVideoPlayer);//添加到列表
                            } else {
                                int curIndex;
                                if (videoInfo.mode == 1) {
                                    curIndex = indexTga++;
                                } else {
                                    curIndex = indexBli++;
                                }
                                SlugLog.i(TAG, "initViews instantiateItemObject,reload position:" + position
                                        + "，index：" + curIndex);
                                videoInfo.shortVideoPlayer = playerList.get(curIndex % 3);
                                videoInfo.shortVideoPlayer.reload(videoInfo);
                            }

                        } else {
                            videoInfo.shortVideoPlayer.reload(videoInfo);
                        }
                        videoInfo.shortVideoPlayer.mediaPrepared = false;
                        // Must follow the player choice, since initVideoView moves that player
                        // into this item's wrapper and detaches it from any page that held it.
                        itemView.initVideoView();// 将播放器添加到视图
                        container.addView(itemView);
                        return itemView;
                    }
                }

                // Only removes the page view; the player stays in its pool and on its VideoInfo
                // for reuse.
                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    synchronized (lock) {
                        try {
                            SlugLog.i(TAG, "initViews destroyItem position :" + position);
                            container.removeView((View) object);
                        } catch (Exception e) {
                            SlugLog.e(TAG, e);
                        }
                    }
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    // instantiateItem returns the item view itself as the page key.
                    return view == object;
                }

                // The pager can call this many times for the same position. mediaPrepared makes
                // the fresh start happen once per instantiation, and later calls only resume or
                // pause. Nothing happens while isStop is set or when the entry has no player.
                @Override
                public void setPrimaryItem(ViewGroup container, int position, Object object) {
                    try {
                        VideoInfo primaryVideoInfo = videoInfoArr.get(position);
                        if (primaryVideoInfo.shortVideoPlayer != null && !isStop) {
                            // On a switch to a different player, the previous one is remembered
                            // and its watch time reported.
                            if (primaryVideoInfo.shortVideoPlayer != curShortPlayVideo && curShortPlayVideo != null) {
                                lastShortPlayVideo = curShortPlayVideo;

                                // The cast applies to the millisecond difference, and integer
                                // division then drops the fraction. 2,600 ms gives 2 and is
                                // reported; 1,999 ms gives 1 and is not, so only stays of at least
                                // two seconds are sent.
                                int playTime = (int) (SystemClock.uptimeMillis() - lastPlayerStayTime) / ONE_SECOND;
                                if (playTime > 1) {
                                    ShortVideoRequest.userReportGet("play", "", lastShortPlayVideo.videoInfo.videoId, "",
                                            Integer.toString(playTime), null);
                                }
                            }

                            curShortPlayVideo = primaryVideoInfo.shortVideoPlayer;
                            // First primary call after instantiation. The flag is set first so
                            // repeated calls do not restart; then the player starts, the previous
                            // player's flag is cleared, the view is reported and the stay timer
                            // restarts.
                            if (!primaryVideoInfo.shortVideoPlayer.mediaPrepared) {
                                SlugLog.i(TAG, "setPrimaryItem, position:" + position);
                                primaryVideoInfo.shortVideoPlayer.mediaPrepared = true;
                                primaryVideoInfo.shortVideoPlayer.start(true);
                                if (null != lastShortPlayVideo) {
                                    lastShortPlayVideo.mediaPrepared = false;
                                }
                                ShortVideoRequest.videoReportGet(primaryVideoInfo.videoId, null);
                                lastPlayerStayTime = SystemClock.uptimeMillis();
                                SlugLog.i(TAG, "setPrimaryItem end");
                            } else {
                                // Already prepared page: the previous player gets setClickPlaying
                                // and is paused if it is playing. This player is resumed only when
                                // it is not playing and isClickPlaying is true.
                                if (lastShortPlayVideo != null) {
                                    lastShortPlayVideo.setClickPlaying();
                                    if (lastShortPlayVideo.isPlaying()) {
                                    lastShortPlayVideo.pause();
                                    }
                                }
                                if (!primaryVideoInfo.shortVideoPlayer.isPlaying() && primaryVideoInfo.shortVideoPlayer.isClickPlaying()) {
                                    primaryVideoInfo.shortVideoPlayer.start(false);
                                }
                            }
                        }
                    } catch (Exception e) {
                        SlugLog.e(TAG, e);
                    }
                }

            });

            // Resets an out-of-range starting page: a requested page 12 with 10 entries starts at
            // 0.
            if (defaultListPlayPosition >= videoInfoArr.size()) {
                defaultListPlayPosition = 0;
                SlugLog.e(TAG, "defaultListPlayPosition is too big than videoInfoArr size");
            }
            vPageView.setCurrentItem(defaultListPlayPosition, false);
            // Shows the swipe hints and starts the end-of-list fetch. Returning false leaves every
            // event to the pager, so scrolling itself is unaffected.
            vPageView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    try {
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_MOVE:
                                // The start point is recorded on the first move of a gesture and
                                // the flag cleared on ACTION_UP, so the next gesture records its
                                // own.
                                if (!triggeredTouchMove) {
                                    touchDownX = motionEvent.getRawX();
                                    touchDownY = motionEvent.getRawY();
                                    triggeredTouchMove = true;
                                    SlugLog.i(TAG, "VPageViewScroll,X0:" + touchDownX + ";Y0:" + touchDownY);
                                }
                                break;
                            case MotionEvent.ACTION_UP:
                                float deltaX = motionEvent.getRawX() - touchDownX;
                                float deltaY = motionEvent.getRawY() - touchDownY;
                                triggeredTouchMove = false;
                                // deltaY > 0 means the finger moved down, towards the previous
                                // video; zero or negative counts as an upward swipe.
                                touchMoveUp = deltaY > 0 ? false : true;
                                // A downward swipe on the first page shows the first-video hint.
                                if (!touchMoveUp && selectedPosition == 0) {
                                    if (null != shortVideoToast) {
                                        shortVideoToast.show("已经是第一个视频啦");
                                    } else {
                                        SlugLog.e(TAG, "messageTips is null");
                                    }
                                } else if (touchMoveUp) {
                                    // An upward swipe on one of the last two pages fetches more
                                    // when allowLoadMoreData is set; with 10 entries that means
                                    // position 8 or 9. Only when that fetch is skipped does the
                                    // last page show the last-video hint.
                                    if (allowLoadMoreData && selectedPosition >= videoInfoArr.size() - 2) {
                                        //接近列表末尾时往上拉，刷新列表
                                        allowLoadMoreData = false;
                                        fetchVideoListData(false);
                                    } else if (selectedPosition >= videoInfoArr.size() - 1) {//此时是最后一帧，往上拉
                                        if (null != shortVideoToast) {
                                            shortVideoToast.show("已经是最后一个视频啦");
                                        } else {
                                            SlugLog.e(TAG, "messageTips is null");
                                        }
                                    }
                                }
                                SlugLog.i(TAG, "VPageViewScroll,X2:" + deltaX + ";Y2:" + deltaY);
                                break;
                        }
                    } catch (Exception e) {
                        SlugLog.e(TAG, e);
                    }
                    return false;
                }
            });
            // Page selection drives preloading; the scroll callbacks only record direction and
            // position in the listener's own fields.
            vPageView.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                int scrollingPosition = 0;
                boolean isUpMove = false;
                boolean isDownMove = false;

                @Override
                public void onPageSelected(int position) {
                    try {
                        SlugLog.i(TAG, "start onPageSelected:" + position);
                        // Shared with the touch listener, which uses it for the first-page and
                        // last-page checks.
                        selectedPosition = position;
                        SlugLog.i(TAG, "videoInfoArr：" + videoInfoArr.size());
                        // Preloads when at most remainSize pages follow the selected one: with 10
                        // entries and remainSize 5, selecting position 4 gives 4 + 5 + 1 = 10 and
                        // fetches. allowLoadMoreData is cleared first, so further selections send
                        // no second request before a callback resets it.
                        int videoLen = videoInfoArr.size();
                        // 剩余视频不足 remainSize 个时预加载
                        if (selectedPosition + remainSize + 1 >= videoLen && allowLoadMoreData) {
                            allowLoadMoreData = false;
                            fetchVideoListData(false);
                        }
                    } catch (Exception e) {
                        SlugLog.e(TAG, e);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    try {
                        SlugLog.i(TAG, "VPageViewScroll，onPageScrollStateChanged，getCurrentItem:" + vPageView.getCurrentItem());
                        int curScrollPostion = vPageView.getCurrentItem();
                        if (curScrollPostion > selectedPosition) { //向上滑动
                            isUpMove = true;
                            isDownMove = false;
                        } else if (curScrollPostion < selectedPosition) {
                            isUpMove = false;
                            isDownMove = true;
                        }

                    } catch (Exception e) {
                        SlugLog.e(TAG, e);
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    scrollingPosition = position;
                }
            });
            vPageView.setPageTransformer(false, new ViewPager.PageTransformer() {
                @Override
                public void transformPage(View page, float position) {
                }
            });
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }
    
    /**
     * Builds a player for the entry and initialises it with the entry's mode; returns null if
     * either step throws.
     */
    public ShortVideoPlayer addPlayerView(VideoInfo videoInfo, boolean isVertical) {
        try {
            SlugLog.i(TAG, "start addPlayerView curTime:" + System.currentTimeMillis());
            ShortVideoPlayer player = new ShortVideoPlayer(this.context, videoInfo);
            player.init(videoInfo.mode);
            SlugLog.i(TAG, "start videoAdded curTime:" + System.currentTimeMillis());
            return player;
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return null;
    }

    private void initRegister() {

    }

    /**
     * Page view for one entry. It builds the title and uploader overlay at construction, and
     * initVideoView later attaches the chosen player into mediaPlayerWrap. Its position is fixed,
     * so it always reads the same list entry.
     */
    public class VerticalViewItem extends RelativeLayout {
        public RelativeLayout mediaPlayerWrap;
        public TextView videoTitle;
        private Context context;
        private int position;


        public VerticalViewItem(Context context, int position) {
            super(context);
            this.context = context;
            this.position = position;
            getViews();
        }

        /**
         * Adds the layers bottom to top, since later children of a RelativeLayout draw above
         * earlier ones: player wrapper, gradient strip, title, uploader name, optional source
         * line, avatar. An exception is logged and leaves the item partly built.
         */
        private void getViews() {
            try {
                SlugLog.i(TAG, "start getViews：" + selectedPosition);
                VideoInfo videoInfo = videoInfoArr.get(position);

                if (videoInfo != null) {

                    mediaPlayerWrap = new RelativeLayout(context);

                    addView(mediaPlayerWrap, SlugUtil.getRelativeMatchLayoutParams());

                    // 中间单层渐变
                    FrameLayout shadowCenter = new FrameLayout(context);
                    shadowCenter.setBackgroundResource(R.drawable.slugsdk_sview_title_bg);
                    LayoutParams vLParams = new LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The strip spans the full width from the top, with a height from
                    // densityPx(130).
                    vLParams.height = SlugUtil.densityPx(context, 130);
                    addView(shadowCenter, vLParams);

                    //video标题
                    videoTitle = new TextView(context);
                    String title = videoInfo.title;
                    videoTitle.setText(title);
                    videoTitle.setTextColor(SlugUtil.HextoColor("#ffffffff"));
                    videoTitle.setTextSize(15);
                    videoTitle.setMaxLines(1);
                    videoTitle.setEllipsize(TextUtils.TruncateAt.END);
                    LayoutParams titleLayoutParams = SlugUtil.getRelativeWrapLayoutParams();
                    // The title fills the left half minus its 62 dp left margin. On a 2,400 px
                    // wide screen where 62 dp is 186 px, the width is 1,200 − 186 = 1,014 px, so
                    // the title ends at the middle of the screen.
                    titleLayoutParams.width = getResources().getDisplayMetrics().widthPixels / 2 - SlugUtil.dpToPx(context, 62);
                    titleLayoutParams.leftMargin = SlugUtil.dpToPx(context, 62);
                    titleLayoutParams.topMargin = SlugUtil.dpToPx(context,12);
                    addView(videoTitle, titleLayoutParams);

                    // up主名字
                    TextView usernameText = new TextView(context);
                    // Generated ids let the source line and the avatar be positioned relative to
                    // this view.
                    usernameText.setId(generateViewId());
                    String vName = videoInfo.userName;
                    // Names longer than 16 characters keep their first 16 plus an ellipsis: a
                    // 20-character name shows 16 characters and "...".
                    if (vName.length() > 16) {
                        vName = vName.substring(0, 16) + "...";
                    }
                    usernameText.setText(vName);
                    usernameText.setTextColor(SlugUtil.HextoColor("#ffffffff"));
                    usernameText.setTextSize(11);
                    LayoutParams usernameTextLayoutParams = SlugUtil.getRelativeWrapLayoutParams();
                    usernameTextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    usernameTextLayoutParams.topMargin = SlugUtil.dpToPx(context, 16);
                    usernameTextLayoutParams.rightMargin = SlugUtil.dpToPx(context, 92);
                    addView(usernameText, usernameTextLayoutParams);

                    // Only mode 2 entries get the source line, placed under the name and aligned
                    // to its start.
                    if (videoInfo.mode == 2) {
                        //投稿来源
                        TextView video_source = new TextView(context);
                        video_source.setText("来自哔哩哔哩UP主的投稿");
                        video_source.setTextColor(SlugUtil.HextoColor("#FF91959A"));
                        video_source.setTextSize(7.0F);
                        LayoutParams video_sourceParams = SlugUtil.getRelativeWrapLayoutParams();
                        video_sourceParams.addRule(RelativeLayout.ALIGN_START, usernameText.getId());
                        video_sourceParams.addRule(RelativeLayout.BELOW, usernameText.getId());
                        addView(video_source, video_sourceParams);
                    }

                    //get user_icon
                    ImageView cricleImage = new ImageView(context);
                    cricleImage.setId(generateViewId());
                    // Uses the bundled icon when the avatar URL is null or empty; otherwise the
                    // image loader fetches a round image.
                    if (TextUtils.isEmpty(videoInfo.userAvatar)) {
                        cricleImage.setImageResource(R.drawable.slugsdk_title_user_icon);
                    } else {
                        ImageLoaderUitl.loadRoundImageForImageView(videoInfo.userAvatar, cricleImage);
                    }
                    LayoutParams cricleImageLayoutParams = SlugUtil.getRelativeWrapLayoutParams();
                    // The avatar is 24 dp square and placed just before the name, so both move
                    // together when the name width changes.
                    cricleImageLayoutParams.addRule(RelativeLayout.START_OF, usernameText.getId());
                    cricleImageLayoutParams.topMargin = SlugUtil.dpToPx(context, 11);
                    cricleImageLayoutParams.rightMargin = SlugUtil.dpToPx(context, 3);
                    cricleImageLayoutParams.width = SlugUtil.dpToPx(context, 24);
                    cricleImageLayoutParams.height = SlugUtil.dpToPx(context, 24);
                    addView(cricleImage, cricleImageLayoutParams);
                }
            } catch (Exception e) {
                SlugLog.e(TAG, e);
            }
        }


        /**
         * Moves the entry's current player into this item, first removing it from any earlier
         * parent, since an Android view can have only one parent and addView throws otherwise.
         */
        private void initVideoView() {
            try {
                VideoInfo videoInfo = videoInfoArr.get(position);
                if (null != videoInfo) {
                    ShortVideoPlayer videoView = videoInfo.shortVideoPlayer;
                    if (videoView != null && videoView.getParent() != null) {
                        ((ViewGroup) videoView.getParent()).removeView(videoView);
                    }

                    LayoutParams layoutParams = SlugUtil.getRelativeMatchLayoutParams();
                    // Black shows behind the player.
                    videoView.setBackgroundColor(SlugUtil.HextoColor("#ff000000"));
                    mediaPlayerWrap.addView(videoView, layoutParams);
                }
            } catch (Exception e) {
                SlugLog.e(TAG, e);
            }
        }
    }

    /**
     * Each second, asks the current player to update its seek progress; while there is no current
     * player it waits another second. The runnable reposts itself after an exception too, so it
     * keeps running until releasePlayTimeHandler removes it.
     */
    private void startPlayTimeHandler() {
        try {
            playTimeRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        if (curShortPlayVideo == null) {
                            //尚未加载或者当前视频出错，稍后再试
                            playTimeHandler.postDelayed(this, ONE_SECOND);
                            return;
                        }
                        curShortPlayVideo.updateSeekProcess();
                    } catch (Exception e) {
                        SlugLog.e(TAG, e);
                    }
                    playTimeHandler.postDelayed(this, ONE_SECOND);
                }
            };
            // The first tick comes one second after the pager is built.
            playTimeHandler.postDelayed(playTimeRunnable, ONE_SECOND);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }


    private void releasePlayTimeHandler() {
        try {
            SlugLog.i(TAG, "start releasePlayTimeHandler");
            if (playTimeHandler != null && playTimeRunnable != null) {
                try {
                    playTimeHandler.removeCallbacks(playTimeRunnable);
                    // Clearing the reference makes a second call do nothing.
                    playTimeRunnable = null;
                } catch (Exception e) {
                    SlugLog.e(TAG, e);
                }
            }

        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Full teardown: destroy() first, then the progress timer, then the age checker.
     */
    public void itemVideoDestroy() {
        try {
            SlugLog.i(TAG, "start itemVideoDestroy");
            destroy();
            releasePlayTimeHandler();
            if (adultCertify != null) {
                adultCertify.destroy();
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Releases the toast and the tips panel, clears each entry's player reference and the list,
     * destroys and detaches each pooled player, detaches the current player and drops queued
     * handler work. The entry list and both pools are left null afterwards.
     */
    public void destroy() {
        try {
            if (null != shortVideoToast) {
                shortVideoToast.destroy();
            }
            if (null != messageTips) {
                messageTips.destroy();
            }
            lastShortPlayVideo = null;

            for (VideoInfo video : videoInfoArr) {
                video.shortVideoPlayer = null;
            }
            videoInfoArr.clear();
            videoInfoArr = null;

            // The pools hold every player that initPlayVideo and the adapter created, so
            // destroying them covers all pages.
            for (ShortVideoPlayer player : tgaShortVideoPlayerList) {
                player.destroy();
                if (player.getParent() != null) {
                    ((ViewGroup)player.getParent()).removeView(player);
                }
            }
            for (ShortVideoPlayer player: bliShortVideoPlayerList) {
                player.destroy();
                if (player.getParent() != null) {
                    ((ViewGroup)player.getParent()).removeView(player);
                }
            }
            tgaShortVideoPlayerList = null;
            bliShortVideoPlayerList = null;
            // The current player came from a pool and was destroyed above; this only detaches it
            // and drops the reference.
            if (null != curShortPlayVideo) {
                if (curShortPlayVideo.getParent() != null) {
                    ((ViewGroup)curShortPlayVideo.getParent()).removeView(curShortPlayVideo);
                }
                curShortPlayVideo = null;
            }
            if (null != handler) {
                // Removes queued messages and posted runnables, such as a pending code 1 message
                // or overlay post, so they do not run after teardown.
                handler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }
}
