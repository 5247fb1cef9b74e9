/*
 * Shows a full-screen in-house ad described by a semicolon-separated "data" intent extra: store
 * link, video, banner image, icon, close-button position, video margins, ad type, video option,
 * badge, banner-at-end flag, close delay and animation setting. onCreate parses these fields,
 * loads the images from a file or through DownloadImage, sizes and starts an ExoPlayer video, and
 * schedules the close button. The player listener starts a worker thread that fills a progress bar
 * over the video's length and calls ShowAdsEnd at 90%. Request, show, end, click and close events
 * go to the callback from getAmaActionCallback, as interstitial or rewarded events depending on
 * InHouseAdsPlugin's adsTypeCurrent.
 */
package com.welvolia.inhouseads2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * The VideoRendererEventListener methods are empty, except onVideoSizeChanged, which only logs.
 */
public class InHouseAdsActivity extends Activity 
implements VideoRendererEventListener{
    private static final String TAG = "MainActivity";
    /**
     * Static, so it is shared by every instance. getAmaActionCallback fills it lazily with the
     * plugin singleton unless something has assigned it first.
     */
    public static AmaActionCallback amaActionCallback;
    Context mContext;
    public void setContext(Context context) {
        mContext = context;
    }
    /**
     * Created only in SetupVideo, which runs only when the video link is longer than 5 characters;
     * otherwise it stays null, which is why the lifecycle methods check it.
     */
    private SimpleExoPlayer player;
    private SimpleExoPlayerView simpleExoPlayerView;

    private Button buttonCloseTop;
    private Button buttonCloseBottom;
    private Button buttonInfoAdNetworkTop;
    private Button buttonInfoAdNetworkBottom;
    private Button backgroundArea;
    private Button tagType;
    private Button iconArea;
    private ProgressBar progressBarVideo;

    /**
     * Margins from data field 5, given in a 600x1040 reference layout and scaled to the real
     * screen in SetupVideo.
     */
    private int vTop = 0;
    private int vLeft = 0;
    private int vBottom = 0;
    private int vRight = 0;

    /**
     * These defaults are used only when the margin field is missing or does not have four parts;
     * otherwise they are replaced by the display size.
     */
    private int screenW = 640;
    private int screenH = 1136;
    private String storeLink="";
    private String videoLink = "";
    private String imageLink = "";
    private String iconLink = "";
    private String closestatus = "";
    private String showAdsType="";
    private String badgeType="";
    /**
     * Seconds before the close button appears; zero or less shows it at once.
     */
    private float timeDelayButtonClose =  0;
    /**
     * When true and the video does not loop, the end of playback hides the video so that only the
     * banner background stays.
     */
    private boolean bannerAtEnd = false;

    /**
     * Runs from 0 to 100. Only the progress worker thread advances it, one step at a time.
     */
    private int progressStatus = 0;
    /**
     * Non-null once the first ready state has started the worker; ProgressBar uses this to start
     * only one worker.
     */
    private Thread progressThread;
    /**
     * Created while the activity is constructed, so its posts run on the UI thread; the worker
     * thread uses it to touch views.
     */
    private Handler handler = new Handler();

    /**
     * Saved in onPause and used by onResume to seek back to where playback stopped.
     */
    long currentPos = 0;
    boolean isActiveVideo = false;

	@Override
	public void onVideoEnabled(DecoderCounters counters) {
	}
	@Override
	public void onVideoDecoderInitialized(String decoderName,
			long initializedTimestampMs, long initializationDurationMs) {
	}
	@Override
	public void onVideoInputFormatChanged(Format format) {
	}
	@Override
	public void onDroppedFrames(int count, long elapsedMs) {
	}
	@Override
	public void onRenderedFirstFrame(Surface surface) {
	}
	@Override
	public void onVideoDisabled(DecoderCounters counters) {
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Reported before the layout is built, so the request-success event comes before any show
		// event.
		RequestAdsSuccess();
		
		// Build Layout
		setContentView(R.layout.activity_in_house_ads);

		// Button Close Ads
		buttonCloseTop = (Button) findViewById(R.id.buttonCloseTop);
        progressBarVideo = (ProgressBar) findViewById(R.id.progressBar);
        // The worker thread updates this bar's progress, but nothing in this class makes it
        // visible again.
        progressBarVideo.setVisibility(View.INVISIBLE);

        buttonInfoAdNetworkTop = (Button) findViewById(R.id.InfoAdNetworkTop);
        // The top info button is shown only once the video is ready; until then, and again after a
        // banner-at-end finish, the bottom one is shown.
        buttonInfoAdNetworkTop.setVisibility(View.INVISIBLE);
        buttonInfoAdNetworkTop.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        InHouseAdsActivity.getAmaActionCallback().OnInfoAdNetwork();
                    }
                }
        );

        buttonInfoAdNetworkBottom = (Button) findViewById(R.id.InfoAdNetworkBottom);
        buttonInfoAdNetworkBottom.setVisibility(View.VISIBLE);
        buttonInfoAdNetworkBottom.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        InHouseAdsActivity.getAmaActionCallback().OnInfoAdNetwork();
                    }
                }
        );

		// Both close buttons go through OnClose, so closing reports the same event whichever
		// position is used.
		buttonCloseTop.setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					OnClose();
				}
			}
		);
		buttonCloseBottom = (Button) findViewById(R.id.buttonCloseBottom);
        buttonCloseBottom.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        OnClose();
                    }
                }
        );
        // Both stay hidden until ShowCloseButton, ShowAdsEnd or the banner-at-end timer shows one
        // of them.
        buttonCloseTop.setVisibility(View.INVISIBLE);
        buttonCloseBottom.setVisibility(View.INVISIBLE);

		// Background Button
		backgroundArea = (Button) findViewById(R.id.background);
		// A tap anywhere on the background reports a click and then closes the ad through
		// OnClickStore.
		backgroundArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				OnClickStore();
			}
		});

        // Tag Button
        tagType = (Button) findViewById(R.id.tagType);

		// Icon Button
		iconArea = (Button) findViewById(R.id.iconarea);

        final FrameLayout layoutVideo = (FrameLayout) findViewById(R.id.inhouselayout);

		// Data is parsed only on a fresh create; on recreation no fields are parsed and no video
		// is set up, but ShowAdsSuccess still runs.
		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			if(extras == null) {
			} else {

                // Data to string
                String data = extras.getString("data");
                if(data == null) {
				} else if (data.length() <= 0) {
				} else {

                    // Parser Data
					String separator = ";";
					// String.split drops trailing empty strings, so a record whose last fields are
					// empty can have fewer than 12 parts and be skipped entirely.
					String[] itemSplit = data.split(separator);

                	// Indexes 0 to 11 are read, so at least 12 parts are required; any further
                	// parts are ignored.
                	if (itemSplit != null && itemSplit.length > 11) {

                		storeLink = itemSplit[0];
                		videoLink = itemSplit[1];
                		imageLink = itemSplit[2];
                		iconLink = itemSplit[3];
						closestatus = itemSplit[4];
						// Expected as "left,top,right,bottom" in reference-layout units.
						String layoutMargin = itemSplit[5];


						// Setup IconID
                        if(iconLink != null && iconLink.length()> 10) {
                            // Any link containing "http" is fetched in the background; the icon
                            // stays hidden until setImage receives the result.
                            if (iconLink.contains("http")) {
                                iconArea.setVisibility(View.INVISIBLE);
                                new DownloadImage().execute(iconLink, "icon");
                            }else {
                                try {
                                    // Any other value is treated as a local file path and decoded
                                    // on the UI thread.
                                    File imgFile = new File(iconLink);

                                    FileInputStream fis = new FileInputStream(imgFile);
                                    Bitmap bitmap = BitmapFactory.decodeStream(fis);
                                    Drawable ad = new BitmapDrawable(getResources(), bitmap);

                                    if (bitmap != null) {
                                        iconArea.setBackground(ad);

										// Scale the icon height (60dp base) by its aspect ratio relative to 166:900
										int w = bitmap.getWidth();
										int h = bitmap.getHeight();
										float ratio = h * 1f / w;
										float lockRatio = 166f / 900f;
										float ratioReal =  ratio / lockRatio;
										float gfHeight = 60 * ratioReal;
										float gfHeightPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, gfHeight , getBaseContext().getResources().getDisplayMetrics());
										// The cast truncates the pixel height, so 240.7 px becomes
										// 240.
										int gfHeightIntPx = (int)gfHeightPx;
										iconArea.getLayoutParams().height =  gfHeightIntPx;

                                    }
                                    fis.close();
                                    // Reached only when the file opened and was read without an
                                    // exception, even if decoding returned null; a failure leaves
                                    // the icon's visibility as the layout set it.
                                    iconArea.setVisibility(View.VISIBLE);

                                } catch (FileNotFoundException e) {
                                    // Load failures are only logged, and parsing continues with
                                    // the remaining fields.
                                    Log.d("AmaCP", "Exception Loading Image:" + e.getMessage());
                                } catch (IOException e) {
                                    Log.d("AmaCP", "Exception Loading Image:" + e.getMessage());
                                } catch (Exception e) {
                                    Log.d("AmaCP", "Exception Loading Image:" + e.getMessage());
                                }
                            }
                       }else{
                            iconArea.setVisibility(View.VISIBLE);
                        }

						showAdsType = itemSplit[6];
						String videoOption = itemSplit[7];
						badgeType = itemSplit[8];
						// parseBoolean is true only for "true", ignoring case; any other text
						// gives false.
						bannerAtEnd = Boolean.parseBoolean(itemSplit[9]);
						// parseFloat and parseInt throw NumberFormatException on non-numeric text,
						// and onCreate does not catch it.
						timeDelayButtonClose = Float.parseFloat(itemSplit[10]);
						int animationSetting = Integer.parseInt(itemSplit[11]);

						// AnimationInstallIcon
						AnimationInstallIcon(animationSetting);

						// Setup Banner
						if (imageLink.length() > 5) {
							if (imageLink.contains("http")) {
								new DownloadImage().execute(imageLink, "background");
							} else {
								try {
									File imgFile = new File(imageLink);

									FileInputStream fis = new FileInputStream(imgFile);
									Bitmap bitmap = BitmapFactory.decodeStream(fis);
									Drawable ad = new BitmapDrawable(getResources(), bitmap);

									if (bitmap != null) {
										backgroundArea.setBackground(ad);

									}
									fis.close();
								} catch (FileNotFoundException e) {
									Log.d("AmaCP", "Exception Loading Image:" + e.getMessage());
								} catch (IOException e) {
									Log.d("AmaCP", "Exception Loading Image:" + e.getMessage());
								} catch (Exception e) {
									Log.d("AmaCP", "Exception Loading Image:" + e.getMessage());
								}
							}
						}

						// Parser Video margins
						if (layoutMargin.length() > 0) {
							String partLayout = ",";
							String[] layoutMarginSplit = layoutMargin.split(partLayout);

							// Anything other than exactly four comma-separated numbers leaves the
							// margins at 0 and the screen size at its defaults.
							if (layoutMarginSplit != null && layoutMarginSplit.length == 4) {
								vLeft = Integer.parseInt(layoutMarginSplit[0]);
								vTop = Integer.parseInt(layoutMarginSplit[1]);
								vRight = Integer.parseInt(layoutMarginSplit[2]);
								vBottom = Integer.parseInt(layoutMarginSplit[3]);

								//Find the current window width & height
								DisplayMetrics displayMetrics = new DisplayMetrics();
								// The screen size must be stored before SetupVideo runs, because
								// SetupVideo scales the margins by screenW and screenH.
								getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
								int height = displayMetrics.heightPixels;
								int width = displayMetrics.widthPixels;

								screenW = width;
								screenH = height;

								int paddingScreen = 0;
								if (height < height) {
									paddingScreen = (height - height)/2;
								} else  {
									paddingScreen = 0;
								}

								// Apply the vertical padding to the ad layout
								ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutVideo.getLayoutParams();
								marginLayoutParams.setMargins(0, paddingScreen, 0, paddingScreen);
								layoutVideo.setLayoutParams(marginLayoutParams);
							}
						}

						// Play Video
						if (videoLink != null && videoLink.length() > 5) {
							boolean isLoop = false;
							// "loop" anywhere in the option string makes playback repeat.
							if (videoOption.contains("loop")) {
								isLoop = true;
							}

							SetupVideo(videoLink, isLoop);
						}

                        // Display Close button
                        if (timeDelayButtonClose <= 0 ) {
							ShowCloseButton();
                        } else {

                            buttonCloseTop.setVisibility(View.INVISIBLE);
                            buttonCloseBottom.setVisibility(View.INVISIBLE);

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
									ShowCloseButton();
                                }
                            }, (int) (timeDelayButtonClose*1000));
                        }

						// Create Tag Type
                        if (badgeType == null ) {
                            tagType.setVisibility(View.INVISIBLE);
                        } else if (badgeType.length() >= 1) {
                            tagType.setVisibility(View.VISIBLE);
                            if (badgeType.toLowerCase().contains("new")) {
                                tagType.setBackground(getResources().getDrawable(R.drawable.type2));
                            } else if (badgeType.toLowerCase().contains("best")) {
                                tagType.setBackground(getResources().getDrawable(R.drawable.type3));
                            } else {
                                tagType.setBackground(getResources().getDrawable(R.drawable.type1));
                            }
                        } else {
                            tagType.setVisibility(View.INVISIBLE);
                        }
					}
				}
			}
		}

		// Notify show success
		ShowAdsSuccess();
	}

	// AnimationInstallIcon
	public void AnimationInstallIcon(int type) {
		Button buttonInstall = (Button) findViewById(R.id.buttonInstall);
		buttonInstall.setVisibility(View.INVISIBLE);
	}
	/**
	 * Shows the top button when closestatus contains "top" in any case, and the bottom one
	 * otherwise. Rewarded ads then hide both, so for them only ShowAdsEnd or the banner-at-end
	 * timer can show a close button.
	 */
	public void ShowCloseButton()  {
		// Close button position
		if (closestatus.toLowerCase().contains("top")) {
			buttonCloseTop.setVisibility(View.VISIBLE);
			buttonCloseBottom.setVisibility(View.INVISIBLE);
		} else {
			buttonCloseTop.setVisibility(View.INVISIBLE);
			buttonCloseBottom.setVisibility(View.VISIBLE);
		}

		// Rewarded video ads hide the close button
		InHouseAdsPlugin.AdsType adsTypeCurrent = InHouseAdsPlugin.getInstance().adsTypeCurrent;
		if (adsTypeCurrent == InHouseAdsPlugin.AdsType.RewardVideoAds) {
			buttonCloseTop.setVisibility(View.INVISIBLE);
			buttonCloseBottom.setVisibility(View.INVISIBLE);


		}
	}
    /**
     * timeDuration is in milliseconds, split into 100 steps. Example: 30000 ms gives 300 ms per
     * step, so ShowAdsEnd runs near 27 s. A duration under 100 ms gives a sleep of 0 and the steps
     * run with no delay.
     */
    public void ProgressBar(long timeDuration) {

        long sleepTime = timeDuration / 100;

        InHouseDataHelper.GetInHouseDataHelper().Ads_Process_Time = timeDuration;
        // A later ready state (after a pause, a seek or a re-prepare) only records the time; the
        // bar and the 10-second timer started at the first one keep running.
        if (progressThread != null) {
            return;
        }
        // Called only once, on the first ready state, because of the guard above.
        TimerScheduler.GetTimerScheduler().Scheduler_10sView();

        if (progressBarVideo != null) {
            // The worker sleeps off the UI thread and posts every view change through handler.
            progressThread = new Thread(new Runnable() {
                public void run() {
                    // The bar stops once the screen is destroyed.
                    while (progressStatus < 100 && !isDestroyed()) {
                        progressStatus += 1;
                        InHouseDataHelper.GetInHouseDataHelper().Ads_Process_Percent = progressStatus;

                        // Update the progress bar on the UI thread
                        final int step = progressStatus;
                        handler.post(new Runnable() {
                            public void run() {
                                if (isDestroyed())
                                    return;
                                progressBarVideo.setProgress(step);
                                // The step counter passes 90 exactly once per worker, so
                                // ShowAdsEnd fires once.
                                if (step == 90)
                                    ShowAdsEnd();
                            }
                        });
                        try {
                            // Spread the 100 steps over the video duration
                            Thread.sleep(sleepTime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            progressThread.start();
        }
    }
	/**
	 * Relies on vLeft to vBottom and on screenW and screenH, which onCreate sets before calling
	 * this method.
	 */
	public void SetupVideo(String vUrl, boolean isLoop) {
		// 1. Create a default TrackSelector
		DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
		AdaptiveTrackSelection.Factory videoTrackSelectionFactory =new AdaptiveTrackSelection.Factory(bandwidthMeter);
		
		// 2. Create the player
		player = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector(videoTrackSelectionFactory));
		
		simpleExoPlayerView = (SimpleExoPlayerView) findViewById(R.id.player_view);
		simpleExoPlayerView.setUseController(false); //Hides the controller

		// Set Video
		simpleExoPlayerView.setPlayer(player);
		// FILL stretches the video to the view's bounds, ignoring its aspect ratio.
		simpleExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
		ViewGroup.MarginLayoutParams marginLayoutParamsVideo = (ViewGroup.MarginLayoutParams) simpleExoPlayerView.getLayoutParams();
		float ratioW = 600f;
		float ratioH = 1040f;
		// Example: vLeft 30 on a 1080 px-wide screen gives 30 * 1.8 = 54 px; vTop 52 on a 2080
		// px-high screen gives 52 * 2 = 104 px.
		int l = (int)(vLeft *(screenW/ratioW));
		int r = (int)(vRight *(screenW/ratioW));
		int t = (int)(vTop *(screenH/ratioH));
		int b = (int)(vBottom *(screenH/ratioH));
		marginLayoutParamsVideo.setMargins(l, t, r, b);
		simpleExoPlayerView.setLayoutParams(marginLayoutParamsVideo);

		// 3. Create the mediaSource
		Uri uri = Uri.parse(vUrl);
		DefaultBandwidthMeter bandwidthMeter1 = new DefaultBandwidthMeter();
		DefaultDataSourceFactory dataSourceFactory =new DefaultDataSourceFactory(this,Util.getUserAgent(this, "exoplayer2example"), bandwidthMeter1);

		DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

		// This is the MediaSource representing the media to be loaded.
		ExtractorMediaSource extractorMediaSource = new ExtractorMediaSource(uri, dataSourceFactory, extractorsFactory, null, null);

		// Prepare the player with the source.
		int settingLoop = 1;
		if (!isLoop) {
			settingLoop =1;
		}else{
			settingLoop =Integer.MAX_VALUE;
		}

		final LoopingMediaSource loopingSource = new LoopingMediaSource(extractorMediaSource, settingLoop);
		player.prepare(loopingSource);

		// 4. Add a listener
		player.addListener(new Player.EventListener() {
			@Override
			public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
				Log.v(TAG, "Listener-onTimelineChanged...");
			}

			@Override
			public void onPositionDiscontinuity(int reason) {
				Log.v(TAG, "Listener-onPositionDiscontinuity...");
			}

			@Override
			public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
				Log.v(TAG, "Listener-onShuffleModeEnabledChanged...");
			}

			@Override
			public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
				Log.v(TAG, "Listener-onTracksChanged...");
			}

			@Override
			public void onLoadingChanged(boolean isLoading) {
				Log.v(TAG, "Listener-onLoadingChanged...isLoading:"+isLoading);
			}

			@Override
			public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
				Log.v(TAG, "Listener-onPlayerStateChanged..." + playbackState);
				// Ready can fire again after the seek in onResume or after an error restart; each
				// time it swaps the info buttons and calls ProgressBar, which only records the
				// duration after the first time.
				if (playbackState == Player.STATE_READY) {
                    // Stuff that updates the UI
                    simpleExoPlayerView.setVisibility(View.VISIBLE);

                    buttonInfoAdNetworkBottom.setVisibility(View.INVISIBLE);
                    buttonInfoAdNetworkTop.setVisibility(View.VISIBLE);

					// Setup process time
                    ProgressBar(player.getDuration());
                    Log.e(" Time_duration", Long.toString(player.getDuration()));

				}
				
				if(playbackState == Player.STATE_ENDED)  {
					// Only a single-play video with bannerAtEnd set hides the video and overlays
					// here; the top close button then appears after 3 s, whatever closestatus
					// says.
					if (!isLoop && (bannerAtEnd))  {
						simpleExoPlayerView.setVisibility(View.INVISIBLE);
                        iconArea.setVisibility(View.INVISIBLE);
						tagType.setVisibility(View.INVISIBLE);

                        buttonCloseTop.setVisibility(View.INVISIBLE);
                        buttonCloseBottom.setVisibility(View.INVISIBLE);

						buttonInfoAdNetworkBottom.setVisibility(View.VISIBLE);
						buttonInfoAdNetworkTop.setVisibility(View.INVISIBLE);

						// Show the close button after a delay
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
                                buttonCloseTop.setVisibility(View.VISIBLE);
                                buttonCloseBottom.setVisibility(View.INVISIBLE);
							}
						}, 3000);
					}
				}
			}

			@Override
			public void onRepeatModeChanged(int repeatMode) {
				Log.v(TAG, "Listener-onRepeatModeChanged...");
			}

			@Override
			public void onPlayerError(ExoPlaybackException error) {
				Log.v(TAG, "Listener-onPlayerError...");
				// Re-prepares the same source and plays again from the start; the progress worker
				// is not restarted.
				player.stop();
				player.prepare(loopingSource);
				player.setPlayWhenReady(true);
			}

			@Override
			public void onSeekProcessed() {
				Log.v(TAG, "Listener-onSeekProcessed()...");
			}

			@Override
			public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
				Log.v(TAG, "Listener-onPlaybackParametersChanged...");
			}
		});

		// 5. Start playing
		player.setPlayWhenReady(true);
	}

	@Override
	public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
		Log.v(TAG, "onVideoSizeChanged [ width: " + width + " height: " + height + "]");
	}
	public void updateContentSize() {
	}

	/**
	 * Lazily falls back to the plugin singleton, so callers get a callback even when none was
	 * assigned.
	 */
	public static AmaActionCallback getAmaActionCallback() {
		if (null == amaActionCallback) {
			amaActionCallback = InHouseAdsPlugin.getInstance();
		}
		return amaActionCallback;
	}
	@Override
	public void onDestroy() {
		// After this, isDestroyed turns true, which stops the progress worker and any updates it
		// has already posted.
		super.onDestroy();
		Log.v(TAG, "onDestroy()...");
		if (null != player) {
			player.release();
		}

		// Resets the plugin after every ad screen is destroyed, however it was closed.
		InHouseAdsPlugin.getInstance().Reset();
	}
	@Override
	public void onPause() {
		super.onPause();
		if (null != player) {
			isActiveVideo = true;
			// The position is stored before playback pauses, so onResume can seek back to it.
			currentPos = player.getCurrentPosition();
			player.setPlayWhenReady(false);
		}
		Log.v(TAG, "onPause()...");
	}
	@Override
	public void onResume() {
		super.onResume();
		Log.v(TAG, "onResume()...");
		if (null != player) {
			 player.setPlayWhenReady(true);
			 // On the first resume after onCreate, currentPos is still 0, so this seeks to the
			 // start.
			 player.seekTo(currentPos);
		}
	}
	@Override
	public void onStart() {
		super.onStart();
		Log.v(TAG, "onStart()...");
	}
	@Override
	public void onStop() {
		super.onStop();
		Log.v(TAG, "onStop()...");
	}
	/**
	 * Reports a close for the current ad type, then leaves through onBackPressed. Any exception is
	 * swallowed, so the screen may stay open if something fails.
	 */
	public void OnClose() {
		try{
			Log.d(TAG, "OnClose: ");

			InHouseAdsPlugin.AdsType adsTypeCurrent = InHouseAdsPlugin.getInstance().adsTypeCurrent;
			if (adsTypeCurrent == InHouseAdsPlugin.AdsType.IntertitialAds) {
				getAmaActionCallback().OnInterstitialClosed();
			} else if (adsTypeCurrent == InHouseAdsPlugin.AdsType.RewardVideoAds) {
				getAmaActionCallback().OnRewardVideoClosed();
			}

			onBackPressed();
		}catch(Exception ex) {

		}
	}
	/**
	 * Does nothing for ad types other than interstitial and rewarded; exceptions are swallowed.
	 */
	public void RequestAdsSuccess() {
		// Call RequestAdsSuccess
		try {
			InHouseAdsPlugin.AdsType adsTypeCurrent = InHouseAdsPlugin.getInstance().adsTypeCurrent;
			if (adsTypeCurrent == InHouseAdsPlugin.AdsType.IntertitialAds)  {
				getAmaActionCallback().OnInterstitialRequestSuccess();
			} else if (adsTypeCurrent == InHouseAdsPlugin.AdsType.RewardVideoAds) {
				getAmaActionCallback().OnRewardedVideoAdsRequestSuccess();
			}
		} catch(Exception ex) {

		}
	}
	public void ShowAdsSuccess() {
		try {
			// Call ShowAdsSuccess
			InHouseAdsPlugin.AdsType adsTypeCurrent = InHouseAdsPlugin.getInstance().adsTypeCurrent;
			if (adsTypeCurrent == InHouseAdsPlugin.AdsType.IntertitialAds) {
				getAmaActionCallback().OnInterstitialShowSuccess();
			} else if (adsTypeCurrent == InHouseAdsPlugin.AdsType.RewardVideoAds) {
				getAmaActionCallback().OnRewardVideoShowSuccess();
			}
		}catch(Exception ex) {
		}
	}
	/**
	 * Runs on the UI thread from the progress worker at step 90. Unlike ShowCloseButton, it shows
	 * a close button for rewarded ads too, then reports the end of the ad.
	 */
	public void ShowAdsEnd() {
		try {
			if (closestatus.toLowerCase().contains("top")) {
                buttonCloseTop.setVisibility(View.VISIBLE);
                buttonCloseBottom.setVisibility(View.INVISIBLE);
			} else {
                buttonCloseTop.setVisibility(View.INVISIBLE);
                buttonCloseBottom.setVisibility(View.VISIBLE);
			}

			// Notify ad end
			InHouseAdsPlugin.AdsType adsTypeCurrent = InHouseAdsPlugin.getInstance().adsTypeCurrent;
			if (adsTypeCurrent == InHouseAdsPlugin.AdsType.IntertitialAds) {
				getAmaActionCallback().OnInterstitialEnd();
			} else if (adsTypeCurrent == InHouseAdsPlugin.AdsType.RewardVideoAds) {
				getAmaActionCallback().OnRewardedVideoAdEnded();
			}
		} catch(Exception ex) {
		}
	}
	/**
	 * Reports the click before OnClose, so the click event always comes before the close event.
	 */
	public void OnClickStore() {
		// Call OnClickRedirectAds
		InHouseAdsPlugin.AdsType adsTypeCurrent = InHouseAdsPlugin.getInstance().adsTypeCurrent;
		if (adsTypeCurrent == InHouseAdsPlugin.AdsType.IntertitialAds) {
			getAmaActionCallback().OnInterstitialClicked();
		} else if (adsTypeCurrent == InHouseAdsPlugin.AdsType.RewardVideoAds) {
			getAmaActionCallback().OnRewardedVideoAdClicked();
		}

		OnClose();
	}

	/**
	 * Fetches a URL into a Drawable; each execute call gets a new instance, with the link and a
	 * type tag ("background" or "icon") as arguments.
	 */
	public class DownloadImage extends AsyncTask<String, Integer, Drawable> {
		private String type = "";

		@Override
		protected Drawable doInBackground(String... strings) {
			Drawable image = null;
			String link = strings[0];
			String type = strings[1];
			image = downloadImage(link, type);
			return image;
		}

		@Override
		protected void onPostExecute(Drawable result) {
			// The type field was written in doInBackground; AsyncTask makes it visible here on the
			// UI thread.
			setImage(result, this.type);
		}

		private Drawable downloadImage(String link, String type) {
			this.type = type;
			Bitmap bitmap = null;
			try {
				URL url = new URL(link);
				BufferedInputStream bis = null;
				InputStream in = null;
				try {
					in = url.openStream();
					bis = new BufferedInputStream(in);
					bitmap = BitmapFactory.decodeStream(bis);
				} finally {
					if (in != null)
						in.close();

					if (bis != null)
						bis.close();

				}
			} catch (Exception e) {
				Log.e("Error reading file", e.toString());
				return null;
			}
			// decodeStream returns null for data it cannot decode, and that null is wrapped here
			// without a check.
			return new BitmapDrawable(bitmap);
		}

	}

	/**
	 * A "background" tag sets the banner; an "icon" tag shows the icon area and sets its image.
	 */
	private void setImage(Drawable d, String type) {
		if (null != backgroundArea) {
			if (type == "background") {
				backgroundArea.setBackground(d);
			}
			if  (type == "icon") {
                iconArea.setVisibility(View.VISIBLE);
                iconArea.setBackground(d);
			}
		}
	}
}
