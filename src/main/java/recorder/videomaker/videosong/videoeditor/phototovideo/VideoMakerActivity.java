/*
 * Turns a list of images passed in the launching intent into an MP4 slideshow, with an optional
 * frame overlay, filter overlay, stickers, per-image duration and background audio.
 * VideoMakerActivity previews the images on a background thread that swaps the preview image on
 * the UI thread. It also plays audio picked from the media store; the trimmed copy saved by the
 * ring editor is loaded back in onResume. On export, VideoEncodeTask composes each image with the
 * chosen overlays into numbered frames off the UI thread, then encodeVideo runs ffmpeg on those
 * frames. encodeVideo reports progress from ffmpeg's output, media-scans the result and opens the
 * share screen. Static audioPath and selectedImageUris, plus GllobalItem.previewPosition, carry
 * state between these steps and the other screens.
 */
package recorder.videomaker.videosong.videoeditor.phototovideo;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.xiaochencode.percentprogressbar.RoundedProgressBar;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import recorder.videomaker.videosong.videoeditor.GllobalItem;
import recorder.videomaker.videosong.videoeditor.R;
import recorder.videomaker.videosong.videoeditor.VideoShareActivity;
import recorder.videomaker.videosong.videoeditor.phototovideo.RingtoneCutter.FileSaveDialog;
import recorder.videomaker.videosong.videoeditor.phototovideo.RingtoneCutter.RingEditActivity;
import recorder.videomaker.videosong.videoeditor.phototovideo.adapter.DynamicAdapter;
import recorder.videomaker.videosong.videoeditor.phototovideo.adapter.Model;
import recorder.videomaker.videosong.videoeditor.phototovideo.adapter.StickerAdapter;
import recorder.videomaker.videosong.videoeditor.phototovideo.adapter.Theme1_Adapter;
import recorder.videomaker.videosong.videoeditor.phototovideo.customdrag.DynamicGridView;
import recorder.videomaker.videosong.videoeditor.phototovideo.model.Utils;
import recorder.videomaker.videosong.videoeditor.phototovideo.stickerview.StickerImageView;
import recorder.videomaker.videosong.videoeditor.phototovideo.stickerview.StickerView;
import recorder.videomaker.videosong.videoeditor.view.HorizontalListView;

/**
 * One activity serves as click, touch and segmented-group listener; onClick routes every tab and
 * button by view id, showing one panel while hiding the others.
 */
@SuppressWarnings("deprecation")
public class VideoMakerActivity extends AppCompatActivity implements
		View.OnClickListener, View.OnTouchListener,
		RadioGroup.OnCheckedChangeListener {

	/**
	 * Path of the chosen audio file, or null for a silent video. It is set from the picker result
	 * and replaced by the ring-editor file in checkPickedRingtone. It is cleared on remove, back,
	 * finish and after a successful encode. encodeFrames reads it to choose between the two ffmpeg
	 * commands.
	 */
	public static String audioPath;
	public static boolean isActive;
	/**
	 * Replaced in onCreate by the "imagelist" intent extra. Drag reordering swaps entries here,
	 * and renderFrames exports in this order. The preview slideshow and the duration total use
	 * pickedImages, read from the same extra.
	 */
	public static ArrayList<Uri> selectedImageUris = new ArrayList<Uri>();
	/**
	 * Set only by FilterItemClickListener; renderFrames overlays the chosen filter only while it
	 * is true, and picking the "none" entry at position 0 still sets it.
	 */
	private boolean filterSelected;
	/**
	 * Set only by FrameItemClickListener and read by renderFrames in the same way as
	 * filterSelected.
	 */
	private boolean frameSelected;
	/**
	 * Playback position in milliseconds, refreshed by PlaybackTimeTicker for the time label.
	 */
	private int audioPosition;
	ArrayList<Bitmap> thumbnailBitmaps = new ArrayList<Bitmap>();
	/**
	 * Custom progress window for the ffmpeg run: shown in onStart, cancelled on failure or once
	 * the media scan completes.
	 */
	Dialog progressDialogWindow;
	private DynamicGridView imageGrid;
	private HorizontalListView filterList;
	private HorizontalListView frameList;
	private ImageView backButton;
	private ArrayList<Model> effectModels;
	private ImageView playAudioButton;
	private SeekBar audioSeekBar;
	/**
	 * Ring inside progressDialogWindow that shows encode progress as a percentage from 0 to 100.
	 */
	private RoundedProgressBar progressBar;
	private TextView audioTitleView;
	private int audioDuration;
	private Button addAudioButton;
	/**
	 * Starts as an empty player so isPlaying works before any audio is loaded; loadAudio swaps in
	 * a new one. After release, calls on it can throw IllegalStateException, which the surrounding
	 * try blocks swallow.
	 */
	private MediaPlayer audioPlayerMedia = new MediaPlayer();
	/**
	 * Request code matched in onActivityResult for the audio picker result.
	 */
	private int pickAudioRequest = 1;
	/**
	 * Last scheduled PlaybackTimeTicker, kept so onDestroy can remove it from uiHandler.
	 */
	private Runnable tickerRunnable;
	private RelativeLayout frameSavedLayout;
	private TextView durationView;
	private ArrayList<Model> frameModels;
	/**
	 * Background thread that drives the preview slideshow; startFrameAnimation reuses a live one
	 * instead of starting a second.
	 */
	private Thread slideshowThread;
	private AdView adView;
	private ImageView editButton;
	ImageView forwardButton;
	private ImageView goBackButton;
	private ImageView filterButton;
	private ImageView musicButton;
	private ImageView themeButton;
	private ImageView timeButton;
	private ImageView sticker1Button;
	private ImageView sticker2Button;
	private ImageView sticker3Button;
	private ImageView sticker4Button;
	private ImageView sticker5Button;
	private ImageView effectPreview;
	ImageView addImageButton;
	private ImageView playButton;
	private ImageView previewImage;
	private ImageView stickerButton;
	private ImageView filterPreview;
	private FrameLayout frameLayout;
	private FrameLayout stickerFrame;
	private FrameLayout rootLayout;
	public ProgressDialog progressDialog;
	private LinearLayout filterLayout;
	private LinearLayout musicBar;
	ArrayList<Uri> pickedImages;
	private LinearLayout frameLayoutContainer;
	private LinearLayout imagePositionLayout;
	LinearLayout slideImageLayout;
	LinearLayout musicSeekBarLayout;
	private LinearLayout musicPlayerLayout;
	SeekBar audioSeekBar2;
	private SegmentedGroup segmentedGroup;
	/**
	 * Drawable ids shown by the first sticker tab; each of the five lists holds two entries.
	 */
	ArrayList<Integer> stickerList1;
	private LinearLayout stickerLayout;
	private GridView stickerGrid;
	private int stickerId;
	ArrayList<Integer> stickerList2;
	ArrayList<Integer> stickerList3;
	ArrayList<Integer> stickerList4;
	ArrayList<Integer> stickerList5;
	private ArrayList<Integer> hiddenViewIds = new ArrayList<Integer>();
	private FFmpeg ffmpegLoader;
	private int selectedPosition = -1;
	/**
	 * Index into pickedImages of the image being previewed; the slideshow thread advances it and
	 * ImageSetRunnable reads it on the UI thread.
	 */
	private int currentImageIndex;
	/**
	 * Loop condition for the slideshow thread; clearing it stops the thread after its current
	 * sleep.
	 */
	private boolean frameAnimating = true;
	/**
	 * Created while the activity is constructed on the main thread, so the tickers posted to it
	 * run on the UI thread.
	 */
	private final Handler uiHandler = new Handler();
	public int previewIndex = 0;
	public int progressIndex = 0;
	/**
	 * Tap parity for the play button: odd means playing and even means paused.
	 */
	int tapCount = 0;
	/**
	 * Seconds each image stays on screen, 1 to 5 from the segmented group, default 2. It sets the
	 * preview sleep, the ffmpeg input rate and totalDurationMs.
	 */
	int secondsPerImage = 2;
	int sliderIndex = 0;
	/**
	 * Expected video length in milliseconds and the divisor for progress; 5 images at 2 s each
	 * give 10000.
	 */
	long totalDurationMs = 0;
	/**
	 * Position in frameModels of the chosen frame, used by renderFrames.
	 */
	private int selectedFrameIndex;
	/**
	 * Position in effectModels of the chosen filter, used by renderFrames.
	 */
	private int selectedEffectIndex;
	private StickerImageView currentSticker;
	private StickerAdapter stickerAdapter;
	private Integer stickerResId;
	/**
	 * Ids of every sticker view added to frameLayout, so clearStickerControls can find each again
	 * by id.
	 */
	private ArrayList<Integer> stickerIds = new ArrayList<Integer>();
	// Moving Sticker Codes
	private int dragOffsetX;
	private int dragOffsetY;
	/**
	 * Passed to each new StickerImageView; touching any sticker runs clearStickerControls over all
	 * stickers added so far.
	 */
	StickerView.OnTouchSticker stickerListener = new StickerView.OnTouchSticker() {
		@Override
		public void onStickerTouched() {
			clearStickerControls();
		}
	};// StickerListner

	/**
	 * Runs the given ffmpeg arguments and reacts to its callbacks. ffmpegLoader must have been set
	 * by initFfmpeg first. If another command is still running, the exception is only logged, and
	 * no dialog or output appears.
	 */
	public void encodeVideo(final String[] command, final String outputPath) {
		try {
			ffmpegLoader.execute(command, new ExecuteBinaryResponseHandler() {

				@Override
				public void onFailure(String message) {

					// Deletes the partial output so a broken MP4 is not left in the save folder.
					File file = new File(outputPath);
					file.delete();
					// Clears the temporary frame images under the app directory whether the encode
					// fails or succeeds.
					Utils.cleanUpDirectory(new File(Utils.rootDir + "/" + Utils.appDirName + "/" + Utils.imageDirName));
					Utils.cleanUpPath(Utils.appDirName + "/" + Utils.imageDirName + "/" + Utils.subDirName);
					progressDialogWindow.cancel();
					Toast.makeText(VideoMakerActivity.this, "File not supported", Toast.LENGTH_SHORT).show();
					Log.d("CKFI", "FAILED with output : " + message);
				}

				@Override
				public void onSuccess(String message) {
					Utils.cleanUpDirectory(new File(Utils.rootDir + "/" + Utils.appDirName + "/" + Utils.imageDirName));
					Utils.cleanUpPath(Utils.appDirName + "/" + Utils.imageDirName + "/" + Utils.subDirName);
					// Clears the audio so a later session on this screen starts without music.
					audioPath = null; // Set audio null
					ArrayList<String> filePaths = new ArrayList<String>();
					filePaths.add(outputPath);
					String[] files = new String[filePaths.size()];
					files = filePaths.toArray(files);
					// Registers the new MP4 with the media store. The progress window stays up
					// until the scan callback, which then opens VideoShareActivity with the
					// scanned path.
					MediaScannerConnection.scanFile(VideoMakerActivity.this, files, null, new MediaScannerConnection.OnScanCompletedListener() {
						@Override
						public void onScanCompleted(String path, Uri uri) {
							Log.i("SCREENRECORDER_LOG", "SCAN COMPLETED: " + path);
							progressDialogWindow.cancel();
							startActivity(new Intent(VideoMakerActivity.this, VideoShareActivity.class).putExtra("video_path", path)
									.putExtra("type_of_path", 0));
						}
					});


				}

				@Override
				public void onProgress(String message) {
					// ffmpeg prints stats lines with an elapsed "time=HH:MM:SS.xx" field followed
					// by " bitrate"; the text between them is cut out, e.g. "00:00:04.00".
					int startIndex = message.indexOf("time=");
					int lastIndex = message.indexOf(" bitrate");

					if (startIndex != -1 && lastIndex != -1) {
						startIndex += "time=".length();
						String counter = message.substring(startIndex, lastIndex);

						if (counter != "") {
							try {
								// Prefixing the epoch date and parsing in UTC makes getTime()
								// return just the elapsed milliseconds, e.g. "00:00:04.00" gives
								// 4000.
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
								sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
								String loc = "1970-01-01 " + counter;
								Date locDate = sdf.parse(loc);
								long locTime = locDate.getTime();
								Log.d("CKPRO", String.valueOf(locTime / 100));


								// Percentage of the expected length: 4000 ms of a 10000 ms video
								// gives 4000 * 100 / 10000 = 40.
								int progress = (int) ((sdf.parse("1970-01-01 " + counter)
										.getTime() * 100) / totalDurationMs);
								Log.d("Progress:", String.valueOf(progress));
								// Lifts a reading of 99 to 100, so a run whose last report
								// truncates to 99 still shows a full ring.
								if (progress == 99) { progress++; }
								progressBar.setProgress(progress);

							} catch (ParseException e) {
								e.printStackTrace();
							}
						}

					}


				}

				@Override
				public void onStart() {
					// The interstitial is shown over the progress window only if it has finished
					// loading.
					progressDialogWindow.show();
					if (GllobalItem.interstitial.isLoaded()) {
						GllobalItem.interstitial.show();
					}
				}

				@Override
				public void onFinish() {
				}
			});
		} catch (FFmpegCommandAlreadyRunningException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gets the FFmpeg singleton once, then loads its binary asynchronously. A load failure or an
	 * unsupported device shows a dialog that closes the screen. initViews calls it, so it has
	 * already run before any export can start.
	 */
	private void initFfmpeg() {
		try {
			if (ffmpegLoader == null) {
				Log.d("CK", "ffmpeg : era nulo");
				ffmpegLoader = FFmpeg.getInstance(this);
			}
			ffmpegLoader.loadBinary(new LoadBinaryResponseHandler() {
				@Override
				public void onFailure() {
					showUnsupportedDialog();
				}

				@Override
				public void onSuccess() {
					Log.d("CK", "ffmpeg : correct Loaded");
				}
			});
		} catch (FFmpegNotSupportedException e) {
			showUnsupportedDialog();
		} catch (Exception e) {
			Log.d("CK", "EXception no controlada : " + e);
		}
	}

	/**
	 * Non-cancelable, so the only way out is OK, which finishes the activity.
	 */
	private void showUnsupportedDialog() {
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("Not Supported")
				.setMessage("Device Not Supported")
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								VideoMakerActivity.this.finish();
							}
						}).create().show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_video_maker);

		adView = (AdView) findViewById(R.id.adView);
		if (GllobalItem.isAdsEnabled(this)) {
			adView.setVisibility(View.VISIBLE);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}
		GllobalItem.initAds(this);


		selectedImageUris = getIntent().getParcelableArrayListExtra("imagelist");
		pickedImages = getIntent().getParcelableArrayListExtra("imagelist");
		filterSelected = false;
		frameSelected = false;
		// Set up the progress dialog
		progressDialogWindow = new Dialog(this);
		progressDialogWindow.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialogWindow.setContentView(R.layout.prograss_dialog);
		progressDialogWindow.setCancelable(false);
		progressDialogWindow.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		progressBar = (RoundedProgressBar) progressDialogWindow.findViewById(R.id.progress_bar);
		initViews();
		previewImage.setImageURI(selectedImageUris.get(0));
		initStickerList1();
		initStickerList2();
		initStickerList3();
		initStickerList4();
		initStickerList5();
		setupStickerGrid1();
	}

	/**
	 * Ten entries: position 0 is the "none" choice backed by a transparent drawable, followed by
	 * nine frames. The positions line up with selectedFrameIndex.
	 */
	private ArrayList<Model> getFrameModels() {
		ArrayList<Model> list = new ArrayList<>();
		list.add(new Model(R.drawable.none,
				R.drawable.trans));
		list.add(new Model(R.drawable.frame_1,
				R.drawable.frame_1));
		list.add(new Model(R.drawable.frame_2,
				R.drawable.frame_2));
		list.add(new Model(R.drawable.frame_3,
				R.drawable.frame_3));
		list.add(new Model(R.drawable.frame_4,
				R.drawable.frame_4));
		list.add(new Model(R.drawable.frame_5,
				R.drawable.frame_5));
		list.add(new Model(R.drawable.frame_6,
				R.drawable.frame_6));
		list.add(new Model(R.drawable.frame_7,
				R.drawable.frame_7));
		list.add(new Model(R.drawable.frame_8,
				R.drawable.frame_8));
		list.add(new Model(R.drawable.frame_9,
				R.drawable.frame_9));
		return list;
	}

	/**
	 * Eleven entries: position 0 is "none" with a transparent drawable, then ten filters;
	 * selectedEffectIndex indexes this list.
	 */
	private ArrayList<Model> getFilterModels() {
		ArrayList<Model> list = new ArrayList<>();
		list.add(new Model(R.drawable.none,
				R.drawable.trans));
		list.add(new Model(R.drawable.e1,
				R.drawable.e1));
		list.add(new Model(R.drawable.e2,
				R.drawable.e2));
		list.add(new Model(R.drawable.e3,
				R.drawable.e3));
		list.add(new Model(R.drawable.e4,
				R.drawable.e4));
		list.add(new Model(R.drawable.e5,
				R.drawable.e5));
		list.add(new Model(R.drawable.e6,
				R.drawable.e6));
		list.add(new Model(R.drawable.e7,
				R.drawable.e7));
		list.add(new Model(R.drawable.e8,
				R.drawable.e8));
		list.add(new Model(R.drawable.e9,
				R.drawable.e9));
		list.add(new Model(R.drawable.e10,
				R.drawable.e10));
		return list;
	}

	@Override
	protected void onResume() {
		super.onResume();
		checkPickedRingtone();
		System.gc();
	}

	/**
	 * Reads the name the ring editor's save dialog left behind, e.g. "song" gives
	 * "/sdcard/media/audio/ringtones/song.mp3". It resets the name at once so the same file is not
	 * loaded again on the next resume. The file is loaded only if it exists, and without starting
	 * playback.
	 */
	private void checkPickedRingtone() {

		// Check whether a ringtone was picked
		String ringtoneFileName = String.valueOf(FileSaveDialog.savedFileName);
		FileSaveDialog.savedFileName = "";
		String outfile = "/sdcard/media/audio/ringtones/"
				+ ringtoneFileName + ".mp3";
		File musicFile = new File(outfile);
		System.out.println("DD=" + musicFile);

		if (musicFile.exists()) {
			try {
				System.out.println("DD=" + outfile);
				audioPath = outfile;
				loadAudio(Uri.parse(outfile), false);
				musicSeekBarLayout.setVisibility(View.VISIBLE);
				playButton.setVisibility(View.INVISIBLE);
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "try again..",
						Toast.LENGTH_SHORT).show();
			}

		}

	}

	/**
	 * Must run after setContentView because it looks up every control. It sets the starting panel
	 * visibility, wires listeners and finally starts loading ffmpeg.
	 */
	public void initViews() {
		forwardButton = (ImageView) findViewById(R.id.forward);
		addImageButton = (ImageView) findViewById(R.id.addimage);
		musicButton = (ImageView) findViewById(R.id.imgMusic);
		themeButton = (ImageView) findViewById(R.id.imgTheme);
		filterButton = (ImageView) findViewById(R.id.imgFilter);
		timeButton = (ImageView) findViewById(R.id.imgTime);
		editButton = (ImageView) findViewById(R.id.imgEdit);
		playButton = (ImageView) findViewById(R.id.imgPlay);
		stickerButton = (ImageView) findViewById(R.id.imgSticker);
		goBackButton = (ImageView) findViewById(R.id.goback);
		goBackButton.setOnClickListener(this);
		backButton = (ImageView) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		filterPreview = (ImageView) findViewById(R.id.imgAllFrame);
		effectPreview = (ImageView) findViewById(R.id.imgAllFrameColor);
		previewImage = (ImageView) findViewById(R.id.imgPreview);
		playAudioButton = (ImageView) findViewById(R.id.imgPlayAudio);
		segmentedGroup = (SegmentedGroup) findViewById(R.id.radioGroup);
		frameLayout = (FrameLayout) findViewById(R.id.fram_layout);
		frameSavedLayout = (RelativeLayout) findViewById(R.id.frameSavedLayout);
		musicPlayerLayout = (LinearLayout) findViewById(R.id.llMusicPlayer);
		slideImageLayout = (LinearLayout) findViewById(R.id.llSlideImage);
		musicBar = (LinearLayout) findViewById(R.id.musicbar);
		musicSeekBarLayout = (LinearLayout) findViewById(R.id.music_seek_bar);
		addAudioButton = (Button) findViewById(R.id.btnAddAudio);

		musicPlayerLayout.setVisibility(View.GONE);
		slideImageLayout.setVisibility(View.GONE);
		musicBar.setVisibility(View.VISIBLE);

		musicButton.setOnClickListener(this);
		themeButton.setOnClickListener(this);
		filterButton.setOnClickListener(this);
		timeButton.setOnClickListener(this);
		editButton.setOnClickListener(this);
		playButton.setOnClickListener(this);
		previewImage.setOnClickListener(this);
		stickerButton.setOnClickListener(this);
		addAudioButton.setOnClickListener(this);
		frameLayout.setOnClickListener(this);

		segmentedGroup.setOnCheckedChangeListener(this);

		//Add Sticker
		stickerFrame = (FrameLayout) findViewById(R.id.llSticker);
		sticker1Button = (ImageView) findViewById(R.id.iv_sticker1);
		sticker1Button.setOnClickListener(this);
		sticker2Button = (ImageView) findViewById(R.id.iv_sticker2);
		sticker2Button.setOnClickListener(this);
		sticker3Button = (ImageView) findViewById(R.id.iv_sticker3);
		sticker3Button.setOnClickListener(this);
		sticker4Button = (ImageView) findViewById(R.id.iv_sticker4);
		sticker4Button.setOnClickListener(this);
		sticker5Button = (ImageView) findViewById(R.id.iv_sticker5);
		sticker5Button.setOnClickListener(this);
		stickerLayout = (LinearLayout) findViewById(R.id.llAllSticker);
		stickerGrid = (GridView) findViewById(R.id.GVSticker_1);
		// Adding Sticker Till

		//Filter
		filterLayout = (LinearLayout) findViewById(R.id.llAllFilter);
		filterList = (HorizontalListView) findViewById(R.id.GVFilter);

		//Theme
		frameLayoutContainer = (LinearLayout) findViewById(R.id.llAllFrame);
		frameList = (HorizontalListView) findViewById(R.id.GVFrame);

		//Image Position
		imagePositionLayout = (LinearLayout) findViewById(R.id.lllImagePosition);

		// The add-image button uses BackClickListener, so it pauses audio, drops the audio choice
		// and closes this screen.
		addImageButton.setOnClickListener(new BackClickListener());
		playAudioButton.setOnClickListener(new PlayAudioClickListener());
		forwardButton.setOnClickListener(new EncodeClickListener());
		initFfmpeg();
	}

	/**
	 * Rebuilt each time the edit tab opens. Long click starts edit mode, and drags swap entries in
	 * selectedImageUris, which renderFrames exports.
	 */
	public void setupImageGrid() {
		imageGrid = (DynamicGridView) findViewById(R.id.DGVPosition);
		imageGrid.setAdapter(new DynamicAdapter(this, selectedImageUris, 2));
		System.out.println("CK-" + selectedImageUris);
		System.out.println("CK-" + selectedImageUris.size());
		imageGrid.setOnDragListener(new ImageDragListener());
		imageGrid.setOnItemLongClickListener(new ImageLongClickListener());
	}

	public void showMusicBar() {
		musicPlayerLayout.setVisibility(View.VISIBLE);
		updateMusicBarVisibility();
	}

	public void showTimeBar() {
		slideImageLayout.setVisibility(View.VISIBLE);
	}

	public void showFilterPanel() {
		filterLayout.setVisibility(View.VISIBLE);
		setupFilterList();
	}

	/**
	 * Rebuilds effectModels every time the filter panel opens; selectedEffectIndex refers to
	 * positions in this list.
	 */
	private void setupFilterList() {
		effectModels = getFilterModels();
		filterList.setAdapter(new Theme1_Adapter(this, effectModels));
		filterList.setOnItemClickListener(new FilterItemClickListener());
	}

	/**
	 * The music bar is shown only while an audio path is set.
	 */
	public void updateMusicBarVisibility() {
		if (audioPath != null) {
			musicBar.setVisibility(View.VISIBLE);
		} else {
			musicBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHandler.removeCallbacks(tickerRunnable);
		if (audioPlayerMedia != null) {
			audioPlayerMedia.release();
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Acts as a toggle: with audio loaded it pauses, releases and forgets it; otherwise it
		// opens the picker, asking for storage permission first on Android 6 and later.
		case R.id.btnAddAudio:
			if (audioPath != null) {
				try {
					if (audioPlayerMedia.isPlaying()) {
						frameAnimating = false;
						playAudioButton.setImageResource(R.drawable.ic_movie_play);
						audioSeekBar.setProgress(audioPlayerMedia.getCurrentPosition());
						audioPlayerMedia.pause();
					}
				} catch (Exception ignored) {
				}

				audioPath = null;
				try {
					audioPlayerMedia.release();
				} catch (Exception ignored) {
				}

				musicBar.setVisibility(View.VISIBLE);
				musicSeekBarLayout.setVisibility(View.INVISIBLE);
				playButton.setVisibility(View.VISIBLE);

				addAudioButton.setText("Add Audio");
				audioTitleView.setText("");
			}else {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					pickAudioFile();
				} else {
					int readAudioPermissionStatus = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);

					if (readAudioPermissionStatus == PackageManager.PERMISSION_GRANTED) {
						pickAudioFile();
					} else {
						// Asks with request code 1; the picker is not opened from this branch.
						requestPermissions(
								new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
								1);
					}
				}
			}
			break;
		case R.id.fram_layout:
			// Tapping the canvas hides the controls of every placed sticker.
			clearStickerControls();
			hideStickerControls();
			break;
		case R.id.imgMusic:
			musicButton.setVisibility(View.VISIBLE);
			frameLayoutContainer.setVisibility(View.GONE);
			imagePositionLayout.setVisibility(View.GONE);
			slideImageLayout.setVisibility(View.GONE);
			filterLayout.setVisibility(View.GONE);
			stickerLayout.setVisibility(View.GONE);
			// Music playback restarts the preview index at the first image.
			currentImageIndex = 0;
			showMusicBar();
			clearStickerControls();
			break;
		case R.id.imgSticker:
			stickerLayout.setVisibility(View.VISIBLE);
			frameLayoutContainer.setVisibility(View.GONE);
			musicPlayerLayout.setVisibility(View.GONE);
			slideImageLayout.setVisibility(View.GONE);
			filterLayout.setVisibility(View.GONE);
			imagePositionLayout.setVisibility(View.GONE);
			clearStickerControls();
			break;
		case R.id.imgTheme:
			frameLayoutContainer.setVisibility(View.VISIBLE);
			musicPlayerLayout.setVisibility(View.GONE);
			slideImageLayout.setVisibility(View.GONE);
			filterLayout.setVisibility(View.GONE);
			stickerLayout.setVisibility(View.GONE);
			imagePositionLayout.setVisibility(View.GONE);
			frameModels = getFrameModels();
			frameList.setAdapter(new Theme1_Adapter(this, frameModels));
			frameList.setOnItemClickListener(new FrameItemClickListener());
			clearStickerControls();
			break;
		case R.id.imgFilter:
			frameLayoutContainer.setVisibility(View.GONE);
			musicPlayerLayout.setVisibility(View.GONE);
			slideImageLayout.setVisibility(View.GONE);
			filterLayout.setVisibility(View.GONE);
			stickerLayout.setVisibility(View.GONE);
			imagePositionLayout.setVisibility(View.GONE);
			showFilterPanel();
			clearStickerControls();
			break;
		case R.id.imgEdit:
			imagePositionLayout.setVisibility(View.VISIBLE);
			frameLayoutContainer.setVisibility(View.GONE);
			musicPlayerLayout.setVisibility(View.GONE);
			slideImageLayout.setVisibility(View.GONE);
			filterLayout.setVisibility(View.GONE);
			stickerLayout.setVisibility(View.GONE);
			setupImageGrid();
			clearStickerControls();
			break;
		case R.id.imgTime:
			showTimeBar();
			clearStickerControls();
			frameLayoutContainer.setVisibility(View.GONE);
			musicPlayerLayout.setVisibility(View.GONE);
			filterLayout.setVisibility(View.GONE);
			stickerLayout.setVisibility(View.GONE);
			imagePositionLayout.setVisibility(View.GONE);
			break;
		// Tap parity decides the action: tap 1 starts the slideshow, tap 2 clears the flag so the
		// thread stops after its current sleep, tap 3 starts again.
		case R.id.imgPlay:
			frameLayoutContainer.setVisibility(View.GONE);
			musicPlayerLayout.setVisibility(View.GONE);
			slideImageLayout.setVisibility(View.GONE);
			filterLayout.setVisibility(View.GONE);
			stickerLayout.setVisibility(View.GONE);
			imagePositionLayout.setVisibility(View.GONE);
			tapCount++;
			if (tapCount % 2 == 0) {
				frameAnimating = false;
				playButton.setImageResource(R.drawable.ic_movie_play);
			} else {
				frameAnimating = true;
				startFrameAnimation();
				playButton.setImageResource(R.drawable.ic_movie_pause);
			}
			clearStickerControls();
			break;
		case R.id.back:
			// Leaving the screen forgets the audio choice, which is held in a static field that
			// outlives this activity.
			audioPath = null;
			finish();
			break;
		case R.id.goback:
			imagePositionLayout.setVisibility(View.GONE);
			break;
		// Each of the five sticker tabs refills the same grid with its own list.
		case R.id.iv_sticker1:
			setupStickerGrid1();
			break;
		case R.id.iv_sticker2:
			setupStickerGrid2();
			break;
		case R.id.iv_sticker3:
			setupStickerGrid3();
			break;
		case R.id.iv_sticker4:
			setupStickerGrid4();
			break;
		case R.id.iv_sticker5:
			setupStickerGrid5();
			break;
		}

	}
	/**
	 * Opens the media-store audio picker with pickAudioRequest and pauses any playing audio while
	 * the picker is up.
	 */
	public void pickAudioFile() {
		startActivityForResult(new Intent("android.intent.action.PICK", MediaStore.Audio.Media.EXTERNAL_CONTENT_URI), pickAudioRequest);
		try {
			if (this.audioPlayerMedia.isPlaying()) {
				this.audioPlayerMedia.pause();
				this.playAudioButton.setImageResource(R.drawable.ic_movie_play);
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * Replaces the player with one built from the uri and binds the audio controls.
	 * MediaPlayer.create returns null when it cannot prepare, and the next getDuration call then
	 * throws into the catch, which clears audioPath. With preview set, playback starts at once and
	 * the one-second ticker begins.
	 */
	public void loadAudio(Uri data, boolean preview) {
		try {
			if (audioPlayerMedia != null) {
				audioPlayerMedia.release();
			}
			audioPlayerMedia = MediaPlayer.create(this, data);
			audioSeekBar = ((SeekBar) findViewById(R.id.seekAudio));
			audioSeekBar2 = ((SeekBar) findViewById(R.id.seekAudio2));
			audioTitleView = ((TextView) findViewById(R.id.audiopathtitle));
			durationView = ((TextView) findViewById(R.id.txtDuration));
			audioSeekBar.setMax(audioPlayerMedia.getDuration());
			audioDuration = audioPlayerMedia.getDuration();
			audioPosition = audioPlayerMedia.getCurrentPosition();
			addAudioButton.setText("Remove");
			if (preview) {
				audioPlayerMedia.start();
				updateAudioProgress();
				addAudioButton.setText("Add Audio");
				audioTitleView.setText("");
			}
			audioSeekBar.setOnTouchListener(new AudioSeekTouchListener());
			// The label is the last path segment of the uri string, e.g. ".../ringtones/song.mp3"
			// shows "song.mp3".
			audioTitleView.setText(new File(data.toString()).getName());
			musicBar.setVisibility(View.VISIBLE);

			return;
		} catch (Exception e) {
			e.printStackTrace();
			if (audioPlayerMedia != null) {
				audioPlayerMedia.stop();
				audioPlayerMedia.release();
			}
			Toast.makeText(getApplicationContext(), "Music load failed...Try Agian !!", Toast.LENGTH_SHORT).show();
			audioPath = null;
			audioTitleView.setText("");
		}
	}

	/**
	 * While paused it returns true, consuming the touch so the bar cannot be dragged. While
	 * playing it seeks to the bar's progress as it stands when the event arrives, and returns
	 * false so the SeekBar still handles the drag.
	 */
	private boolean seekAudioOnTouch(View view) {
		if (!audioPlayerMedia.isPlaying()) {
			return true;
		}
		int progress = ((SeekBar) view).getProgress();
		audioPlayerMedia.seekTo(progress);
		return false;
	}

	/**
	 * Syncs the bar to playback. While audio plays it schedules PlaybackTimeTicker one second
	 * later, which calls back here, forming a once-a-second loop that ends when playback stops.
	 */
	public void updateAudioProgress() {
		try {
			audioSeekBar.setProgress(audioPlayerMedia.getCurrentPosition());
		} catch (Exception ignored) {
		}
		try {
			if (audioPlayerMedia.isPlaying()) {
				tickerRunnable = new PlaybackTimeTicker();
				uiHandler.postDelayed(tickerRunnable, 1000L);
			} else {
				audioPlayerMedia.pause();
			}
		} catch (Exception ignored) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == 13) {
				if (selectedImageUris != null) {
					System.out.println("CK-" + selectedImageUris);
				}
			} else if (requestCode == pickAudioRequest) {
				try {
					if (audioPlayerMedia.isPlaying()) {
						audioPlayerMedia.pause();
						playAudioButton.setImageResource(R.drawable.ic_movie_play);
					}
				} catch (Exception ignored) {
				}
				Log.d("Switch Audio Case", "Start");
				audioPath = getRealPathFromUri(data.getData());
				Log.d("File Audio--" + audioPath, "Select File" + audioPath);
				Log.d("Activity Audio select", "Start");
				startActivity(new Intent(this, RingEditActivity.class));
				try {
					if (audioPlayerMedia.isPlaying()) {
						audioPlayerMedia.pause();
						playAudioButton.setImageResource(R.drawable.ic_movie_play);
					}
				} catch (Exception ignored) {
				}
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.button1:
			secondsPerImage = 1;
			break;
		case R.id.button2:
			secondsPerImage = 2;
			break;
		case R.id.button3:
			secondsPerImage = 3;
			break;
		case R.id.button4:
			secondsPerImage = 4;
			break;
		case R.id.button5:
			secondsPerImage = 5;
			break;
		}
	}

	/**
	 * Queries the DATA column for the uri and returns the first row. loadInBackground runs the
	 * query on the calling thread, here the UI thread. A null cursor or an empty result makes this
	 * throw.
	 */
	public String getRealPathFromUri(Uri contentUri) {
		String[] proj = {MediaStore.Audio.Media.DATA};
		CursorLoader loader = new CursorLoader(getApplicationContext(),
				contentUri, proj, null, null, null);
		Cursor cursor = loader.loadInBackground();
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
		cursor.moveToFirst();
		String result = cursor.getString(column_index);
		cursor.close();
		return result;
	}

	public void startFrameAnimation() {
		Log.i("TIMER", "START");
		// A slideshow thread still in its sleep goes on once frameAnimating is set again, so no
		// second one is started beside it.
		if (slideshowThread != null && slideshowThread.isAlive()) {
			return;
		}
		// Resumes from the image last shown, which ImageSetRunnable saves in
		// GllobalItem.previewPosition.
		currentImageIndex = GllobalItem.previewPosition;
		slideshowThread = new Thread() {
			@Override
			public void run() {
				// With 3 images at 2 s each: image 0 is shown, then after 2 s the index becomes 1
				// and image 1 is shown, and so on. After the sleep following image 2, the index
				// reaches 3, the size, so the loop stops and the saved position goes back to 0.
				while (frameAnimating) {
					VideoMakerActivity.this.runOnUiThread(new ImageSetRunnable());
					try {
						Log.w("In TRY METHOD", "TRY");
						// Seconds to milliseconds, e.g. 3 gives 3000; a change to secondsPerImage
						// takes effect from the next sleep.
						Thread.sleep(secondsPerImage * 1000);
						currentImageIndex++;

						if (currentImageIndex == pickedImages.size()) {
							frameAnimating = false;
							GllobalItem.previewPosition = 0;
						}
						Log.d("Image Change", "value" + currentImageIndex);

					} catch (InterruptedException e) {
						Log.w("In CATCH METHOD", "CATCH");
						e.printStackTrace();
					}
				}
			}

			/***
			 * Shows the current image on the UI thread
			 */
		class ImageSetRunnable implements Runnable {
			@Override
			public void run() {
				Log.v("Image Set", "Start");
				previewImage.setImageURI(pickedImages.get(currentImageIndex));
				GllobalItem.previewPosition = currentImageIndex;
				if (currentImageIndex + 1 == pickedImages.size()) {
					Log.e("in run imageset", "in run imageset");
					playButton.setImageResource(R.drawable.ic_movie_play);
					tapCount--;
				}
			}
		}
		};
		slideshowThread.start();
	}

	/**
	 * For each id in hiddenViewIds found in frameLayout, a StickerImageView gets its control items
	 * hidden, and any ImageView is set to GONE.
	 */
	private void hideStickerControls() {
		for (int a = 0; a < hiddenViewIds.size(); a++) {
			View view = frameLayout.findViewById(hiddenViewIds.get(a));
			if (view instanceof StickerImageView) {
				((StickerImageView) view).setControlItemsHidden(true);
			}
			if (view instanceof ImageView) {
				((ImageView) view).setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Same walk as hideStickerControls but over stickerIds, the ids of every sticker placed
	 * through the sticker grids.
	 */
	private void clearStickerControls() {
		for (int a = 0; a < stickerIds.size(); a++) {
			View view = frameLayout.findViewById(stickerIds.get(a));
			if (view instanceof StickerImageView) {
				((StickerImageView) view).setControlItemsHidden(true);
			}
			if (view instanceof ImageView) {
				((ImageView) view).setVisibility(View.GONE);
			}
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		audioPath = null;
		try {
			if (audioPlayerMedia.isPlaying()) {
				audioPlayerMedia.pause();
				playAudioButton.setImageResource(R.drawable.ic_movie_play);
			}
		} catch (Exception ignored) {
		}
	}
	@Override
	public boolean onTouch(View v, MotionEvent e) {
		final int x = (int) e.getRawX();
		final int y = (int) e.getRawY();

		switch (e.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) v.getLayoutParams();
			dragOffsetX = x - lParams.leftMargin;
			dragOffsetY = y - lParams.topMargin;

			break;

		}
		case MotionEvent.ACTION_UP:
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			break;

		case MotionEvent.ACTION_POINTER_UP:
			break;

		case MotionEvent.ACTION_MOVE: {
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) v.getLayoutParams();
			layoutParams.topMargin = y - dragOffsetY;
			layoutParams.bottomMargin = -50;
			v.setLayoutParams(layoutParams);
			break;
		}
		}
		rootLayout.invalidate();
		return true;
	}
	/**
	 * Draws bitmap2 over bitmap1 at the origin without scaling, into a new bitmap sized and
	 * configured like bitmap1. Callers scale both to 640x640 so the overlay covers the whole
	 * image.
	 */
	private Bitmap overlayBitmaps(Bitmap bitmap1, Bitmap bitmap2) {
		Bitmap overlayBitmap = Bitmap.createBitmap(bitmap1.getWidth(),bitmap1.getHeight(), bitmap1.getConfig());
		Canvas canvas = new Canvas(overlayBitmap);
		canvas.drawBitmap(bitmap1, new Matrix(), null);
		canvas.drawBitmap(bitmap2, new Matrix(), null);
		return overlayBitmap;
	}
	/**
	 * Export pipeline: onPreExecute shows a dialog on the UI thread, and doInBackground composes
	 * and saves frames off it. onPostExecute then calls encodeFrames on the UI thread, which
	 * starts ffmpeg.
	 */
	class VideoEncodeTask extends AsyncTask<String, Integer, String> {

		/**
		 * True until the first image is saved, which is written twice.
		 */
		boolean firstFrame;
		int frameIndex;
		/**
		 * Seek-bar start of the audio, converted from milliseconds to whole seconds, e.g. 65400
		 * gives 65.
		 */
		private int audioOffsetSecs;

		@Override
		protected String doInBackground(String... strings) {
			return renderFrames(strings);
		}

		@Override
		protected void onPostExecute(String result) {
			encodeFrames(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(VideoMakerActivity.this);
			progressDialog.setTitle("Creating Video..");
			progressDialog.setCancelable(false);
			progressDialog.show();
			if (audioPath != null) {
				audioOffsetSecs = (audioSeekBar.getProgress()) / 1000;
			}
			firstFrame = true;
		}

		/**
		 * Each uri string must be a plain file path, since it goes straight to decodeFile. Every
		 * image is stretched to 640x640 regardless of aspect ratio, then gets the filter and then
		 * the frame drawn over it. Frames are numbered in order, and the first image takes two
		 * numbers, e.g. 3 images give frames 0 and 1 from image 0, 2 from image 1 and 3 from image
		 * 2.
		 */
		protected String renderFrames(String... params) {
			//Overlay Filter And Frame
			for (int z = 0; z < selectedImageUris.size(); z++) {
				Bitmap bmp;
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				Bitmap bitmap = BitmapFactory.decodeFile(selectedImageUris.get(z).toString(), options);
				bitmap = Bitmap.createScaledBitmap(bitmap, 640, 640, false);
				if (filterSelected) {
					Bitmap bitmapFilter = BitmapFactory.decodeResource(getResources(), effectModels
							.get(selectedEffectIndex).getResId());
					bitmapFilter = Bitmap.createScaledBitmap(bitmapFilter, 640,
							640, false);
					bmp = overlayBitmaps(bitmap, bitmapFilter);
				} else {
					bmp = bitmap;
				}
				if (frameSelected) {
					Bitmap frameBitmap = BitmapFactory.decodeResource(
							getResources(), frameModels.get(
									selectedFrameIndex).getResId());
					frameBitmap = Bitmap.createScaledBitmap(frameBitmap, 640,
							640, false);
					if (bmp != null) {
						bmp = overlayBitmaps(bmp, frameBitmap);
					} else {
						bmp = overlayBitmaps(bitmap, frameBitmap);
					}
				} else if (bmp == null) {
					bmp = bitmap;
				}
				// frameIndex starts at the first loop index, which is 0.
				if (firstFrame) {
					frameIndex = z;
				}
				Utils.saveFrame(bmp, frameIndex);
				frameIndex++;
				if (firstFrame) {
					Utils.saveFrame(bmp, frameIndex);
					frameIndex++;
				}
				firstFrame = false;
			}
			return null;
		}

		/**
		 * Builds the output path in the saved location preference, or a "screenrecoder" folder on
		 * external storage, named P2V_ plus a yyyyMMdd_HHmmss timestamp. It creates that folder
		 * and starts ffmpeg. The input pattern expects the frames as image_%d.jpg under the app's
		 * image directory.
		 */
		protected void encodeFrames(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			String imgLatestPath = Utils.rootDir + "/" + Utils.appDirName + "/" + Utils.imageDirName + "/" + "image_%d.jpg";
			String dateId = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(VideoMakerActivity.this);
			String savePath = prefs.getString(getString(R.string.savelocation_key), Environment.getExternalStorageDirectory() + File.separator + "screenrecoder");
			String videoPath = new File(savePath) + "/P2V_"+dateId+".mp4";
			new File(savePath).mkdirs();
			System.out.println("CK-" + imgLatestPath);
			Log.e("img", imgLatestPath);
			System.out.println("CK-" + videoPath);
			// Uses pickedImages' size, e.g. 4 images at 3 s each give 12 s, or 12000 ms, for the
			// progress divisor.
			totalDurationMs = TimeUnit.SECONDS.toMillis(pickedImages.size() * secondsPerImage);
			// "-r 1/n" before "-i" reads each still as lasting n seconds, e.g. 1/2 gives 2 s per
			// image. fps=25 re-times the output to 25 frames a second, yuv420p gives the widely
			// playable pixel format, and -y overwrites any file with that name.
			if (audioPath != null) {
				String[] commands = new String[]{
						"-y",
						"-r", "1/" + secondsPerImage,
						"-i", imgLatestPath,
						"-i", audioPath,
						"-c:v", "libx264",
						"-vf", "fps=25",
						"-pix_fmt", "yuv420p",
						videoPath
				};
				encodeVideo(commands, videoPath);
			} else {
				String[] commands = new String[]{
						"-y",
						"-r", "1/" + secondsPerImage,
						"-i", imgLatestPath,
						"-c:v", "libx264",
						"-vf", "fps=25",
						"-pix_fmt", "yuv420p",
						videoPath
				};
				encodeVideo(commands, videoPath);
			}
		}
	}

	/**
	 * Re-enters updateAudioProgress, which schedules the next tick while audio plays, then shows
	 * the position as minutes and seconds. For example, 75000 ms gives minute 1 and second 75 - 60
	 * = 15, shown as "01:15"; 65000 ms pads to "01:05".
	 */
	class PlaybackTimeTicker implements Runnable {

		@Override
		public void run() {
			updateAudioProgress();
			try {
				audioPosition = audioPlayerMedia.getCurrentPosition();
				long second = (TimeUnit.MILLISECONDS.toSeconds(audioPosition) - TimeUnit.MINUTES
						.toSeconds(TimeUnit.MILLISECONDS
								.toMinutes(audioPosition)));
				if (second < 10) {
					durationView
							.setText(String.format("0%d:0%d",
									TimeUnit.MILLISECONDS
											.toMinutes(audioPosition),
									second));
				} else {
					durationView.setText(String.format(
									"0%d:%d",
									TimeUnit.MILLISECONDS
											.toMinutes(audioPosition), second));
				}
			} catch (Exception ignored) {
			}
		}
	}

	class AudioSeekTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			return seekAudioOnTouch(view);
		}
	}

	/**
	 * Shows the chosen frame in the imgAllFrame preview and remembers its position for
	 * renderFrames.
	 */
	class FrameItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position,
								long id) {
			filterPreview.setImageResource(frameModels.get(position).getResId());
			selectedFrameIndex = position;
			frameSelected = true;
		}
	}

	/**
	 * Shows the chosen filter in the imgAllFrameColor preview and remembers its position for
	 * renderFrames.
	 */
	class FilterItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position,
								long id) {
			effectPreview.setImageResource(effectModels.get(position).getResId());
			selectedEffectIndex = position;
			filterSelected = true;
		}
	}

	/**
	 * Long press puts the grid in edit mode so the pressed item can be dragged.
	 */
	class ImageLongClickListener implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> adapterView, View view,
									   int position, long id) {
			imageGrid.startEditMode(position);
			return true;
		}
	}

	/**
	 * Keeps selectedImageUris in step with the grid: each reported move stops edit mode and swaps
	 * the two entries. Moving position 0 to 2 exchanges items 0 and 2 while item 1 stays.
	 */
	class ImageDragListener implements DynamicGridView.OnDragListener {
		@Override
		public void onDragStarted(int position) {
			Log.e("position", "drag started at position " + position);
		}

		@Override
		public void onDragPositionsChanged(int oldPosition, int newPosition) {
			Log.d("drag position", String.format("drag item position changed from %d to %d", oldPosition, newPosition));
			if (imageGrid.isEditMode()) {
				imageGrid.stopEditMode();
			}
			Collections.swap(selectedImageUris, oldPosition, newPosition);
		}
	}

	/**
	 * Pauses preview audio before exporting; every tap starts a new VideoEncodeTask.
	 */
	class EncodeClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			try {
				if (audioPlayerMedia.isPlaying()) {
					audioPlayerMedia.pause();
				}
			} catch (Exception ignored) {
			}
			new VideoEncodeTask().execute();
		}
	}

	/**
	 * Plays or pauses audio and the slideshow together; pausing saves the current position into
	 * the seek bar before stopping.
	 */
	class PlayAudioClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			if (audioPlayerMedia.isPlaying()) {
				frameAnimating = false;
				playAudioButton.setImageResource(R.drawable.ic_movie_play);
				audioSeekBar.setProgress(audioPlayerMedia.getCurrentPosition());
				audioPlayerMedia.pause();
			} else {
				frameAnimating = true;
				startFrameAnimation();
				audioPlayerMedia.start();
				playAudioButton.setImageResource(R.drawable.ic_movie_pause);
				updateAudioProgress();
			}
		}
	}

	/**
	 * Drops the audio choice and closes the screen after pausing playback.
	 */
	class BackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			try {
				if (audioPlayerMedia.isPlaying()) {
					audioPlayerMedia.pause();
				}
			} catch (Exception ignored) {
			}
			audioPath = null;
			VideoMakerActivity.this.finish();
		}
	}

	/**
	 * Sticker tabs one to five each hold two drawables, filled once in onCreate before any grid is
	 * shown.
	 */
	private void initStickerList1() {
		stickerList1 = new ArrayList<Integer>();
		stickerList1.add(R.drawable.sticker_1a);
		stickerList1.add(R.drawable.sticker_1b);
	}
	private void initStickerList2() {
		stickerList2 = new ArrayList<Integer>();
		stickerList2.add(R.drawable.sticker_2a);
		stickerList2.add(R.drawable.sticker_2b);
	}
	private void initStickerList3() {
		stickerList3 = new ArrayList<Integer>();
		stickerList3.add(R.drawable.sticker_3a);
		stickerList3.add(R.drawable.sticker_3b);
	}
	private void initStickerList4() {
		stickerList4 = new ArrayList<Integer>();
		stickerList4.add(R.drawable.sticker_4a);
		stickerList4.add(R.drawable.sticker_4b);
	}
	private void initStickerList5() {
		stickerList5 = new ArrayList<Integer>();
		stickerList5.add(R.drawable.sticker_5a);
		stickerList5.add(R.drawable.sticker_5b);
	}
	/**
	 * Fills the grid with the fifth sticker set. Each item tap creates a StickerImageView with a
	 * random id and records that id. It hides the controls of stickers already placed, adds the
	 * new one to frameLayout and closes the panel. Tapping a placed sticker shows its controls
	 * again.
	 */
	private void setupStickerGrid5() {
		stickerAdapter = new StickerAdapter(this, stickerList5);
		stickerGrid.setAdapter(stickerAdapter);
		stickerGrid
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						currentSticker = new StickerImageView(
								VideoMakerActivity.this, stickerListener);
						stickerResId = stickerList5.get(position);
						currentSticker.setImageResource(stickerResId);
						stickerId = new Random().nextInt();
						if (stickerId < 0) {
							// A negative id becomes positive, e.g. -7 gives 7; Integer.MIN_VALUE
							// stays negative because its negation overflows.
							stickerId = -stickerId;
						}
						currentSticker.setId(stickerId);
						// Recording the id lets clearStickerControls find this view later with
						// findViewById.
						stickerIds.add(stickerId);
						currentSticker.setOnClickListener(new StickerClickListener());
						clearStickerControls();
						frameLayout.addView(currentSticker);
						stickerLayout.setVisibility(View.GONE);
					}

					class StickerClickListener implements View.OnClickListener {
						@Override
						public void onClick(View view) {
							((StickerImageView) view).setControlItemsHidden(false);
						}
					}
				});
	}

	/**
	 * Same placement flow as setupStickerGrid5, drawing from stickerList4.
	 */
	private void setupStickerGrid4() {
		stickerAdapter = new StickerAdapter(this, stickerList4);
		stickerGrid.setAdapter(stickerAdapter);
		stickerGrid
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						currentSticker = new StickerImageView(
								VideoMakerActivity.this, stickerListener);
						stickerResId = stickerList4.get(position);
						currentSticker.setImageResource(stickerResId);
						stickerId = new Random().nextInt();
						if (stickerId < 0) {
							stickerId = -stickerId;
						}
						currentSticker.setId(stickerId);
						stickerIds.add(stickerId);
						currentSticker.setOnClickListener(new StickerClickListener());
						clearStickerControls();
						frameLayout.addView(currentSticker);
						stickerLayout.setVisibility(View.GONE);
					}

					class StickerClickListener implements View.OnClickListener {
						@Override
						public void onClick(View view) {
							((StickerImageView) view).setControlItemsHidden(false);
						}
					}
				});
	}

	/**
	 * Same placement flow, drawing from stickerList3.
	 */
	private void setupStickerGrid3() {
		stickerAdapter = new StickerAdapter(this, stickerList3);
		stickerGrid.setAdapter(stickerAdapter);
		stickerGrid
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						currentSticker = new StickerImageView(
								VideoMakerActivity.this, stickerListener);
						stickerResId = stickerList3.get(position);
						currentSticker.setImageResource(stickerResId);
						stickerId = new Random().nextInt();
						if (stickerId < 0) {
							stickerId = -stickerId;
						}
						currentSticker.setId(stickerId);
						stickerIds.add(stickerId);
						currentSticker.setOnClickListener(new StickerClickListener());
						clearStickerControls();
						frameLayout.addView(currentSticker);
						stickerLayout.setVisibility(View.GONE);
					}

					class StickerClickListener implements View.OnClickListener {
						@Override
						public void onClick(View view) {
							((StickerImageView) view).setControlItemsHidden(false);
						}
					}
				});
	}

	/**
	 * Same placement flow, drawing from stickerList2.
	 */
	private void setupStickerGrid2() {
		stickerAdapter = new StickerAdapter(this, stickerList2);
		stickerGrid.setAdapter(stickerAdapter);
		stickerGrid
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						currentSticker = new StickerImageView(
								VideoMakerActivity.this, stickerListener);
						stickerResId = stickerList2.get(position);
						currentSticker.setImageResource(stickerResId);
						stickerId = new Random().nextInt();
						if (stickerId < 0) {
							stickerId = -stickerId;
						}
						currentSticker.setId(stickerId);
						stickerIds.add(stickerId);
						currentSticker.setOnClickListener(new StickerClickListener());
						clearStickerControls();
						frameLayout.addView(currentSticker);
						stickerLayout.setVisibility(View.GONE);
					}

					class StickerClickListener implements View.OnClickListener {
						@Override
						public void onClick(View view) {
							((StickerImageView) view).setControlItemsHidden(false);
						}
					}
				});
	}

	/**
	 * Same placement flow, drawing from stickerList1; onCreate installs this set so the sticker
	 * panel has content before any tab is chosen.
	 */
	private void setupStickerGrid1() {
		stickerAdapter = new StickerAdapter(this, stickerList1);
		stickerGrid.setAdapter(stickerAdapter);
		stickerGrid
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						currentSticker = new StickerImageView(
								VideoMakerActivity.this, stickerListener);
						stickerResId = stickerList1.get(position);
						currentSticker.setImageResource(stickerResId);
						stickerId = new Random().nextInt();
						if (stickerId < 0) {
							stickerId = -stickerId;
						}
						currentSticker.setId(stickerId);
						stickerIds.add(stickerId);
						currentSticker.setOnClickListener(new StickerClickListener());
						clearStickerControls();
						frameLayout.addView(currentSticker);
						stickerLayout.setVisibility(View.GONE);
					}

					class StickerClickListener implements View.OnClickListener {
						@Override
						public void onClick(View view) {
							((StickerImageView) view).setControlItemsHidden(false);
						}
					}
				});
	}
}
