/*
 * Keeps lazily created, process-wide singletons of image effects and transitions keyed by numeric
 * id, plus two path-keyed caches of Theme objects, and answers table lookups for those ids (icon,
 * name string, lock flag, render layer, transition group). Callers set the screen size with
 * updateScreenSize, then ask getEffect or the Theme getters; initFx drops the singletons and
 * releases the cached Themes so the next request builds fresh ones. Theme setup reads a
 * config.json from a theme folder and copies its fields into an FxTitleEntity or FxThemeConfig,
 * using defaults for missing optional keys. buildTransOrder produces randomized sequences of
 * transition indices. All state lives in static fields shared by every caller.
 */
package app.config;

import android.content.Context;
import android.graphics.Color;

import com.obsavel.vcamera.R;

import app.filter.AmaroFilter;
import app.filter.AntiqueFilter;
import app.filter.BlackWhiteFilter;
import app.filter.BrannanFilter;
import app.filter.ColorMatrixEffect;
import app.filter.ContourEffect;
import app.filter.DissolveMosaicEffect;
import app.filter.EarlyBirdEffect;
import app.filter.EmbossFilter;
import app.filter.GeorgiaFilter;
import app.filter.GrayscaleEffect;
import app.filter.HdrFilter;
import app.filter.HefeFilter;
import app.filter.HudsonFilter;
import app.filter.JapanStyleFilter;
import app.filter.KelvinFilter;
import app.filter.LomoFilter;
import app.filter.LookupFilter;
import app.filter.MapFilter1977;
import app.filter.MaskWipeTransition;
import app.filter.MeshAnimationFilter;
import app.filter.MonochromeFilter;
import app.filter.NashvilleFilter;
import app.filter.OilPaintFilter;
import app.filter.OldPhotoFilter;
import app.filter.OldTvFilter;
import app.filter.OverlayBlendEffect;
import app.filter.ParticleThemeEffect;
import app.filter.PassThroughFilter;
import app.filter.PicInPicThemeEffect;
import app.filter.PinkTintEffect;
import app.filter.PolaroidFilter;
import app.filter.RadialFadeTransition;
import app.filter.RadialWipeTransition;
import app.filter.RechoFilter;
import app.filter.RiseFilter;
import app.filter.SaharaFilter;
import app.filter.ScrollWipeTransition;
import app.filter.SepiaFilter;
import app.filter.SierraFilter;
import app.filter.SketchFilter;
import app.filter.SobelEdgeEffect;
import app.filter.StickerFx;
import app.filter.SubtitleFx;
import app.filter.SubtitleFx2;
import app.filter.SutroFilter;
import app.filter.TextOverlayFilter;
import app.filter.ToasterFilter;
import app.filter.ToneCurveFilter;
import app.filter.ValenciaFilter;
import app.filter.VignetteFx;
import app.filter.WaldenFilter;
import app.filter.WaveFilter;
import app.filter.XproFilter;
import fx.BaseEffect;
import fx.FxFileLoader;
import fx.FxFrame;
import fx.MediaPin;
import fx.RenderTargetRegistry;
import app.util.FileUtils;
import app.log.AppLog;
import model.FilterItem;
import model.FxEffectItem;
import model.FxThemeConfig;
import app.camera.media.UserPrefs;
import scene.Theme;
import app.util.FileUtils;
import app.util.TimeUtil;
import app.camera.store.PreviewView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import org.dradelor.videoeditor.database.FxTitleEntity;

public class FxManager
{
	/**
	 * Subtitle Themes keyed by file path, created on demand by getSubtitleFx and
	 * getSubtitleFxWithAspect; a key can map to null while its Theme is being built.
	 * clearSubtitleFxCache and clearSubtitleFxFromU3dPath release entries.
	 */
	static HashMap<String, Theme> u3dSubtitleCache;
	/**
	 * Effect Themes keyed by file path, filled by getFxFromU3dPath and emptied by clearFxCache;
	 * kept apart from the subtitle cache so each can be cleared on its own.
	 */
	static HashMap<String, Theme> u3dFxCache;

	/**
	 * Set by updateScreenSize, or copied from PreviewView's output size inside getEffect when
	 * still below 1; also drives the aspect bucket chosen for Themes.
	 */
	public static int screenWidth;
	public static int screenHeight;

	/**
	 * Created on the first getEffect call and kept across resetFxEnvironment; builds the
	 * MeshAnimationFilter effects that are loaded from raw resources.
	 */
	static FxFileLoader fxFileLoader;

	/**
	 * Each field below holds at most one instance, created the first time getEffect is asked for
	 * its id and set back to null by resetFxEnvironment.
	 */
	static PassThroughFilter noneFilter;
	static WaveFilter waveFilter;
	static ContourEffect contourEffect;
	static GrayscaleEffect grayscaleEffect;

	static TextOverlayFilter textOverlayFilter;
	/**
	 * Shared by ids 5 and 20; stickerFxAlt is a second, separate StickerFx for id 21.
	 */
	static StickerFx stickerFx;
	static SubtitleFx2 subtitleFx2;
	static SubtitleFx subtitleFx;
	static StickerFx stickerFxAlt;
	static ParticleThemeEffect particleThemeEffect;

	static SepiaFilter sepiaFilter;
	static ColorMatrixEffect colorMatrixEffect;
	static SketchFilter sketchFilter;
	static GeorgiaFilter georgiaFilter;
	static SaharaFilter saharaFilter;
	static PolaroidFilter polaroidFilter;
	static RechoFilter rechoFilter;
	static OverlayBlendEffect overlayBlendEffect;
	static AntiqueFilter antiqueFilter;
	static MonochromeFilter monochromeFilter;
	static LookupFilter lookupFilter;
	static VignetteFx vignetteFx;
	static ToneCurveFilter toneCurveFilter;
	static OilPaintFilter oilPaintFilter;
	static SobelEdgeEffect sobelEdgeEffect;
	static PinkTintEffect pinkTintEffect;
	static JapanStyleFilter japanStyleFilter;
	static OldPhotoFilter oldPhotoFilter;
	static EmbossFilter embossFilter;
	static BlackWhiteFilter blackWhiteFilter;
	static HdrFilter hdrFilter;
	static OldTvFilter oldTvFilter;
	static NashvilleFilter nashvilleFilter;
	static KelvinFilter kelvinFilter;
	static MapFilter1977 mapFilter1977;
	static XproFilter xproFilter;
	static WaldenFilter waldenFilter;
	static LomoFilter lomoFilter;
	static ValenciaFilter valenciaFilter;
	static AmaroFilter amaroFilter;
	static HudsonFilter hudsonFilter;
	static RiseFilter riseFilter;
	static SierraFilter sierraFilter;
	static BrannanFilter brannanFilter;
	static EarlyBirdEffect earlyBirdEffect;
	static SutroFilter sutroFilter;
	static ToasterFilter toasterFilter;
	static HefeFilter hefeFilter;

	static MeshAnimationFilter unusedFx;

	/**
	 * Loaded from raw resources for ids 1001 to 1006.
	 */
	static MeshAnimationFilter retroFx;
	static MeshAnimationFilter sepiaFx;
	static MeshAnimationFilter sketchFx;
	static MeshAnimationFilter georgiaFx;
	static MeshAnimationFilter polaroidFx;
	static MeshAnimationFilter saharaFx;

	/**
	 * Transition effects for ids 2001 to 2015; shanbaiFx and shanbaiFx2 load the same raw resource
	 * into two separate instances, as do flashblackFx and flashblackAltFx.
	 */
	static ScrollWipeTransition scrollWipeTransition;
	static MeshAnimationFilter billboardFx;
	static MeshAnimationFilter unusedTransitionFx;
	/**
	 * Shared by ids 2003 and 2013.
	 */
	static MaskWipeTransition maskWipeFx;
	static MeshAnimationFilter shanbaiFx;
	static MeshAnimationFilter shanbaiFx2;
	static MeshAnimationFilter slideLrFx;
	static MeshAnimationFilter zoomInFx;
	static MeshAnimationFilter flashblackFx;
	static MeshAnimationFilter sliderLFx;
	static MeshAnimationFilter dissolveFx;
	static MeshAnimationFilter flashblackAltFx;
	static DissolveMosaicEffect dissolveMosaicFx;
	static RadialWipeTransition radialWipeFx;
	static RadialFadeTransition radialFadeFx;

	// 画中画模板缓存
	static PicInPicThemeEffect picInPicThemeEffect;
	/**
	 * Path of the theme now held in picInPicThemeEffect, compared without case by
	 * loadPicInPicTheme to decide whether the held effect can be returned again.
	 */
	private static String lastThemePath;
	private static HashMap<String, PicInPicThemeEffect> picInPicThemeCache = new HashMap<>();

	/**
	 * Besides storing the size, pushes it into the static size setters of the three overlay
	 * classes; call it before the first getEffect for ids 4, 5, 20, 21, 22, 47 or 2016, or those
	 * instances are built with PreviewView's output size instead.
	 */
	public static void updateScreenSize(int width, int height){
		screenWidth = width;
		screenHeight = height;
		StickerFx.setScreenSize(width, height);
		SubtitleFx2.setScreenSize(screenWidth, screenHeight);
		SubtitleFx.setScreenSize(screenWidth, screenHeight);
	}

	/**
	 * Returns groupNum transition indices: full blocks of 1..mode shuffled together, then a tail
	 * of distinct random indices. mode 0 returns the one-element array {1} whatever groupNum is;
	 * groupNum must not be negative or the array allocation throws.
	 */
	public static int[] buildTransOrder(int groupNum, int mode)
	{
		int ret[] = new int[]
		{ 1 };

		if (mode == 0)
		{
			return ret;
		}

		int[] transOrder = new int[groupNum];
		// Example: groupNum 7, mode 3 gives loopTime 2 and reminder 1, so slots 0 to 5 get
		// 1,2,3,1,2,3 before the shuffle and slot 6 is filled from the tail loop.
		int loopTime = groupNum / mode;
		int reminder = groupNum % mode;

		int trandIndex = 0;
		for (int i = 0; i < loopTime; i++)
		{
			for (int j = 0; j < mode; j++)
			{
				// Each block holds 1..mode in order; from j 998 on the stored value is j+2, so 999
				// is never written into a block.
				trandIndex = (j + 1);
				if (trandIndex >= 999)
				{
					transOrder[j + i * mode] = j + 2;
				} else
				{
					transOrder[j + i * mode] = trandIndex;
				}
			}
		}
		// shuffleArray works in place and returns the same array, so transOrderTmp and transOrder
		// are one object; only the first loopTime*mode slots are shuffled.
		int[] transOrderTmp = shuffleArray(transOrder, loopTime * mode);
		if (reminder == 0)
		{
			return transOrderTmp;
		}
		int remindTrans[] = new int[reminder];
		// Seeded from TimeUtil.now(), so two calls that read the same time value draw the same
		// sequence.
		Random random = new Random(TimeUtil.now());
		int next = 0;
		int remindIndex = 0;
		while (true)
		{
			// nextInt(mode) gives 0..mode-1 and 0 is skipped, so tail values come from 1..mode-1
			// and never equal mode. reminder is at most mode-1, so there are always enough
			// distinct values for the loop to end; with mode 3 and reminder 1 the tail is 1 or 2.
			next = (random.nextInt(mode));
			// Same shift as in the blocks: a draw of 999 becomes 1000, so 999 is never emitted.
			if (next >= 999)
			{
				next += 1;
			}
			if (next == 0)
			{
				continue;
			}
			if (isUnique(1, next, remindTrans))
			{
				remindTrans[remindIndex] = next;
				remindIndex++;
			}
			if (remindIndex == reminder)
			{
				break;
			}
		}
		for (int i = 0; i < reminder; i++)
		{
			transOrderTmp[loopTime * mode + i] = remindTrans[i];
		}
		// Builds a comma-separated copy of the result only for the debug log below.
		String appearStr = "";
		for (int i = 0; i < transOrderTmp.length; i++)
		{
			appearStr += transOrderTmp[i] + ",";
		}
		AppLog.debug("getALLValuesAppear", "getALLValuesThemeTrans：" + appearStr);
		return transOrderTmp;
	}

	/**
	 * 是否已经存在此随机数返回flase不存在true
	 * */
	private static boolean isUnique(int curNum, int randNum, int randN[])
	{
		// curNum is not read. The scan covers the whole array, including slots not yet filled;
		// they hold 0, which never matches because buildTransOrder skips draws of 0.
		for (int i = 0; i < randN.length; i++)
		{
			if (randNum == randN[i])
			{
				return false;
			}
		}
		return true;
	}

	public static void clearSubtitleFxCache()
	{
		// Does nothing until one of the subtitle getters has created the map.
		if (u3dSubtitleCache != null)
		{
			try
			{
				for (Map.Entry<String, Theme> entry : u3dSubtitleCache.entrySet())
				{
					// Null values are the placeholders written while a Theme is being built, so
					// they are skipped instead of released.
					if (entry != null)
					{
						Theme u3dTheme = entry.getValue();
						if (u3dTheme != null)
						{
							u3dTheme.release();
						}
					}
				}
			} catch (Exception e)
			{
				// An exception ends the release loop early, but the map is still cleared below, so
				// any Themes not yet reached are dropped without release.
				e.printStackTrace();
			}
			u3dSubtitleCache.clear();
			System.gc();
		}
	}

	
	public static void clearSubtitleFxFromU3dPath(String effectPath)
	{
		if (u3dSubtitleCache != null)
		{
			try
			{				
				{
					// The entry is removed before release, so it is gone even if release throws; a
					// null placeholder value throws NullPointerException on release, which the
					// catch below absorbs after the removal.
					if (u3dSubtitleCache.containsKey(effectPath))
					{
						Theme u3dTheme = u3dSubtitleCache.get(effectPath);
						u3dSubtitleCache.remove(effectPath);
						u3dTheme.release();
						AppLog.debug("fxlog","fxlog clearSubtitleFxFromU3dPath :=== effectPath:"+effectPath);
					}
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			
		}
	}
	
	
	public static void clearFxCache()
	{
		// Does nothing until getFxFromU3dPath has created the map.
		if (u3dFxCache != null)
		{
			try
			{
				for (Map.Entry<String, Theme> entry : u3dFxCache
						.entrySet())
				{
					// Values are released without a null check; an exception stops the loop, but
					// the map is still cleared below.
					entry.getValue().release();
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			u3dFxCache.clear();
			System.gc();
		}
	}

	/**
	 * Builds the 32 filter list entries for positions 0 to 31. Each position goes through
	 * mapEffectId, then getFxInt reads param 1 (icon), 2 (string resource) and 5 (lock flag).
	 * Position 0 maps to -1, which getFxValue answers with the "none" entry; every other position
	 * maps to an id that getFxValue has an entry for, so getString gets a real resource id.
	 */
	public static List<FilterItem> getFilterItems(
			Context context)
	{
		List<FilterItem> filterItems = new ArrayList<FilterItem>();
		for (int i = 0; i <= 31; i++)
		{
			int effectId = FxManager.mapEffectId(i);
			FilterItem filterItem = new FilterItem();
			filterItem.iconResId = FxManager.getFxInt(
					effectId, 1);
			filterItem.name = context.getResources()
					.getString(
							FxManager.getFxInt(
									effectId,
									2).intValue());
			int lockState = FxManager.getFxInt(
					effectId, 5);
			// Only ids 30, 40 and 42 report lock flag 1; for example position 5 maps to 30. The
			// flag is cleared when the user has the Play subscription or has unlocked filters
			// through the incentive ad.
			if (lockState == 1)
			{
				if (UserPrefs.getGooglePlaySub(context)
						|| UserPrefs
								.isCameraIncentiveFilterAdUnlocked(context))
				{
					lockState = 0;
				}
			}
			filterItem.isLocked = lockState;
			filterItems.add(filterItem);
		}
		return filterItems;
	}


	/**
	 * Fills an FxTitleEntity for a theme id. Id 0 is no effect, id 1 is the built-in fade theme,
	 * ids 2 to 10 and 30000 or more read config.json from a theme folder, and any other id falls
	 * back to no effect with fxThemeId reset to 0. With noSetTrans false the shared instance from
	 * getFxTitleEntityInstance is changed in place and returned; with true a new entity is
	 * returned after copying the shared instance's transition.
	 */
	public static FxTitleEntity createTitleEntity(int themeId,
			int index, String path, boolean isRamdomMode,
			boolean noSetTrans, int outputWidth, int ouputHeight)
	{
		FxTitleEntity title;

		if (!noSetTrans)
		{
			title = FxTitleEntity.getFxTitleEntityInstance();
		} else
		{
			title = new FxTitleEntity();
			FxTitleEntity commonTitle = FxTitleEntity
					.getFxTitleEntityInstance();
			title.setTrans(commonTitle.getTrans());
		}
		// These resets matter most when the shared instance is reused, because it still holds the
		// previous theme's values.
		title.index = index;
		title.foldSize = 0;
		title.musicConfig = null;
		title.themeFilePath = null;
		title.particleVS   = "";
		title.particleFS   = "";
		title.particleConfigPath = "";
		title.fxThemeId = themeId;

		switch (themeId)
		{
		// 无特效
		case 0:
			title.setMove(FxTitleEntity.Move.NONE);
			title.setTrans(FxTitleEntity.Trans.NONE);
			title.setFilter(FxTitleEntity.Filter.NONE);
			break;
		case 1:
		{
			// Random mode picks RANDOM; otherwise RANDOM_NOT_SQUARE is used.
			if (isRamdomMode)
			{
				title.setMove(
						FxTitleEntity.Move.RANDOM);
			} else
			{
				title.setMove(
						FxTitleEntity.Move.RANDOM_NOT_SQUARE);
			}
			title.fxThemeId = 1;
			title.setTrans(FxTitleEntity.Trans.FADE);
			title.setFilter(FxTitleEntity.Filter.NONE);
			// Bundled music file name for the built-in theme; themes read from a folder take
			// theirs from config.json instead.
			title.musicConfig = "music_preload_romantic_moonlight.aac";
		}
			break;
		default:
			String filePath = FileManager.getThemeDir();

			FxTitleEntity.Move move = FxTitleEntity.Move.RANDOM_NOT_SQUARE;
			FxTitleEntity.Filter filter = FxTitleEntity.Filter.NONE;
			title.setMove(move);
			title.setFilter(filter);
			String picFilePath = "";
			try
			{
				// Ids of 30000 or more use the caller's path as the theme folder, so it must end
				// with a separator before config.json is appended.
				if (themeId >= 30000)
				{
					picFilePath = path;
					title.setTrans(FxTitleEntity.Trans.SHANBAI);
				} else
				{
					switch (themeId)
					{
					case 2:
						picFilePath = filePath + "strawberry/";
						title.setTrans(FxTitleEntity.Trans.SHANBAI);
						break;
					case 3:
						picFilePath = filePath + "nature/";
						title.setTrans(FxTitleEntity.Trans.SHANBAI);
						break;
					case 4:
						picFilePath = filePath + "bearlove/";
						title.setTrans(FxTitleEntity.Trans.SHANBAI);
						break;
					case 5:
						picFilePath = filePath + "purelove/";
						title.setTrans(FxTitleEntity.Trans.SHANBAI);
						break;
					case 6:
						picFilePath = filePath + "baby/";
						title.setTrans(FxTitleEntity.Trans.SHANBAI);
						break;
					case 7:
						picFilePath = filePath + "birthday/";
						title.setTrans(FxTitleEntity.Trans.SHANBAI);
						break;
					case 8:
						picFilePath = filePath + "declare/";
						title.setTrans(FxTitleEntity.Trans.SHANBAI);
						break;
					case 9:
						picFilePath = filePath + "cinema/";
						title.setTrans(FxTitleEntity.Trans.SHANBAI);
						break;
					case 10:
						picFilePath = filePath + "starrysky/";
						title.setTrans(FxTitleEntity.Trans.SHANBAI);
						break;
					// Ids 11 to 29999, and negative ids, are no-effect titles and return here
					// without reading any file.
					default:
						title.fxThemeId = 0;
						move = FxTitleEntity.Move.NONE;
						title.setMove(move);
						title.setTrans(FxTitleEntity.Trans.NONE);
						title.setFilter(filter);
						return title;
					}
				}
				String filePathTemp = picFilePath;
				String content;
				// When the file is missing or unreadable the title keeps foldSize 0 and a null
				// themeFilePath.
				content = FileUtils.readText(filePathTemp + "config.json");
				if (content != null)
				{
					JSONObject themeObj = new JSONObject(content);

					JSONArray sizefoldArray = themeObj
							.getJSONArray("sizefold");
					String[] sizefold = new String[sizefoldArray.length()];
					int noAdaptIndex = 0;
					float outputRatio = 1;

					// outputRatio stays 1 in random mode or when either output dimension is 0,
					// which makes the loop below favour a 1:1 fold.
					if (!isRamdomMode && outputWidth != 0 && ouputHeight != 0)
					{
						outputRatio = (float) outputWidth
								/ ouputHeight;
					}
					float[] ratioArray = new float[sizefoldArray
							.length()];

					// format eg "16:9"
					for (int i = 0; i < sizefold.length; i++)
					{
						sizefold[i] = sizefoldArray.getString(i);
						int pos = sizefold[i].indexOf(":");
						// Each entry must hold a colon with numbers on both sides; a malformed
						// entry throws into the outer catch.
						float ratio = Float.parseFloat(sizefold[i]
								.substring(0, pos))
								/ Float.parseFloat(sizefold[i]
										.substring(
												pos + 1,
												sizefold[i]
														.length()));
						ratioArray[i] = ratio;
						if (outputRatio == ratio)
						{
							noAdaptIndex = i;
							// foldSize is the whole number before the colon: "16:9" gives 16,
							// "9:16" gives 9, "1:1" gives 1.
							title.foldSize = Integer
									.valueOf(sizefold[i]
											.substring(
													0,
													sizefold[i]
															.indexOf(":")));
							break;
						} else
						{
							int leftRatio = i - 1;
							if (i > 0)
							{
								// 比相邻的两个比率小，采用相邻的左边
								if (outputRatio <= (ratioArray[leftRatio] + ratioArray[i]) / 2)
								{
									noAdaptIndex = leftRatio;
									title.foldSize = Integer
											.valueOf(sizefold[leftRatio]
													.substring(
															0,
															sizefold[leftRatio]
																	.indexOf(":")));
									break;
								}
							}
						}
					}

					// foldSize is still 0 when the output ratio is above every midpoint without an
					// exact match; the fallback then prefers a "16:9" entry, and a "1:1" entry
					// after that.
					if (title.foldSize == 0)
					{
						for (int i = sizefold.length - 1; i >= 0; i--)
						{
							sizefold[i] = sizefoldArray.getString(i);

							if (sizefold[i].equals("16:9"))
							{
								noAdaptIndex = i;
								title.foldSize = Integer
										.valueOf(sizefold[i]
												.substring(
														0,
														sizefold[i]
																.indexOf(":")));
								break;
							}
						}

						if (title.foldSize == 0)
						{
							for (int i = 0; i < sizefold.length; i++)
							{
								sizefold[i] = sizefoldArray.getString(i);

								if (sizefold[i].equals("1:1"))
								{
									noAdaptIndex = i;
									title.foldSize = Integer
											.valueOf(sizefold[i]
													.substring(
															0,
															sizefold[i]
																	.indexOf(":")));
									break;
								}
							}
						}
					}

					// No usable fold: the title goes back with themeFilePath still null and no
					// picture sequence.
					if (title.foldSize == 0)
					{
						return title;
					}

					title.themeFilePath = picFilePath;
					// The chosen fold names its own section, for example "16:9" reads key
					// "size16"; a missing section or "picSequence" array throws into the outer
					// catch after themeFilePath has already been set.
					String foldStringTmp = "size"
							+ sizefold[noAdaptIndex].substring(0,
									sizefold[noAdaptIndex].indexOf(":"));
					JSONObject sizeJSONObj = themeObj
							.getJSONObject(foldStringTmp);

					JSONArray picSequenceObj = sizeJSONObj
							.getJSONArray("picSequence");
					String[] modes = new String[picSequenceObj
							.length()];

					for (int i = 0; i < picSequenceObj
							.length(); i++)
					{
						modes[i] = picSequenceObj.getString(i);
					}
					title.picSequence = modes;
					// musicConfig is required here; without it getString throws after picSequence
					// has already been stored.
					title.musicConfig = themeObj
							.getString("musicConfig");

					// Optional overrides; each has its own try, so an unknown enum name in one
					// leaves the others and the defaults set above in place.
					if (themeObj.has("trans")
							&& !themeObj.getString("trans")
									.equals(""))
					{
						try
						{
							FxTitleEntity.Trans trans = Enum.valueOf(
									FxTitleEntity.Trans.class,
									themeObj.getString("trans"));
							title.setTrans(trans);
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					if (themeObj.has("filter")
							&& !themeObj.getString("filter")
									.equals(""))
					{
						try
						{
							filter = Enum.valueOf(
									FxTitleEntity.Filter.class,
									themeObj.getString("filter"));
							title.setFilter(filter);
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					if (themeObj.has("move")
							&& !themeObj.getString("move")
									.equals(""))
					{
						try
						{
							move = Enum.valueOf(
									FxTitleEntity.Move.class,
									themeObj.getString("move"));
							title.setMove(move);
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					
					// A non-empty particle name is made into a full path under the theme folder.
					if(themeObj.has("particle")){
						title.particle = themeObj.getString("particle");
					}else{
						title.particle = "";
					}
					
					if(!title.particle.equals("")){
						title.particle = picFilePath + title.particle;
						// All three paths depend on the "particleV" key alone; when it exists,
						// "particleF" and "particleConfig" must exist too, or getString throws
						// into the outer catch.
						title.particleVS = themeObj.has("particleV") ? picFilePath+themeObj.getString("particleV") : "";
						title.particleFS = themeObj.has("particleV") ? picFilePath+themeObj.getString("particleF") : "";
						title.particleConfigPath = themeObj.has("particleV") ? picFilePath+themeObj.getString("particleConfig") : "";
					}
				}
			} catch (Exception e)
			{
				// Any failure while reading the config leaves the title as far as it was filled
				// and still returns it.
				e.printStackTrace();
			}
			break;
		}
		return title;
	}



	/**
	 * Holds one picture-in-picture theme at a time. A repeat request for the same path, ignoring
	 * case, returns the held effect as is, without applying the new aspect or filterId; a
	 * different path releases the held effect before building the new one. resetFxEnvironment
	 * nulls the held effect without clearing lastThemePath, so the next call builds a new effect
	 * even for the same path.
	 */
	public static BaseEffect loadPicInPicTheme(String path,
			int aspect, int filterId)
	{
		if (path == null)
		{
			return null;
		}

		if (picInPicThemeEffect != null)
		{
			if (lastThemePath != null
					&& lastThemePath.equalsIgnoreCase(path))
			{
				return picInPicThemeEffect;
			}
			picInPicThemeEffect.release();
		}

		picInPicThemeEffect = new PicInPicThemeEffect(path, aspect, filterId);
		lastThemePath = path;
		return picInPicThemeEffect;
	}

	/**
	 * Returns the cached subtitle Theme for an existing file, or builds one for the current screen
	 * aspect bucket and the caller's aspect argument. A cached Theme is moved to the new bucket
	 * when the screen size has changed since it was built; the aspect argument is used only when a
	 * Theme is built.
	 */
	public static Theme getSubtitleFxWithAspect(String path, int aspect)
	{
		Theme u3dTheme = null;
		if (path != null && path.length() > 0 && FileUtils.exists(path))
		{
			if (u3dSubtitleCache == null)
			{
				u3dSubtitleCache = new HashMap<String, Theme>();
			}
			// Maps the screen ratio to one of five buckets: 1080x1920 (0.5625, below 9/14) gives
			// 9:16, 1440x1080 (1.333, at most 14/9) gives 4:3, 1920x1080 (1.778) gives 16:9. With
			// a zero height the ratio is infinite or NaN, every comparison fails, and the bucket
			// is 16:9.
			float aspectType = FxManager.screenWidth
					/ (float) FxManager.screenHeight;
			if (aspectType < 9.0f / 14)// 900*1400
			{
				aspectType = 9 / 16.0f;
			} else if (aspectType < 9.0f / 10)// 900*1000
			{
				aspectType = 3 / 4.0f;
			} else if (aspectType <= 10.0f / 9)// 1000*900,1000*1000
			{
				aspectType = 1;
			} else if (aspectType <= 14.0f / 9)// 1400*900
			{
				aspectType = 4 / 3.0f;
			} else
			// 1600*900,1600*1000
			{
				aspectType = 16 / 9.0f;
			}

			if (u3dSubtitleCache.containsKey(path))
			{
				u3dTheme = u3dSubtitleCache.get(path);
				// The bucket values are the same float constants each time, so exact comparison is
				// enough to detect a change.
				if (u3dTheme != null && u3dTheme.getAspect() != aspectType)
				{
					AppLog.error("fxlog", "fxlog getSubtitleFxAspectFromU3dPath() aspect: " + aspectType
							+ " | " + u3dTheme.getAspect());
					u3dTheme.setAspect(aspectType);
				}
			} else
			{
				if (u3dSubtitleCache != null)
				{
					// placeholder entry while the theme is being created
					u3dSubtitleCache.put(path, null);
					u3dTheme = Theme.createWithAspect(path, aspectType, aspect);
					u3dSubtitleCache.put(path, u3dTheme);
				}
			}
		}
		return u3dTheme;
	}
	
	/**
	 * Shares the subtitle cache with getSubtitleFxWithAspect, so a Theme built by either is
	 * returned by both. This variant does no screen-aspect bucketing and never changes the aspect
	 * of a cached Theme.
	 */
	public static Theme getSubtitleFx(String path, int aspect)
	{
		Theme u3dTheme = null;
		if (path != null && path.length() > 0 && FileUtils.exists(path))
		{
			if (u3dSubtitleCache == null)
			{
				u3dSubtitleCache = new HashMap<String, Theme>();
			}
			
			if (u3dSubtitleCache.containsKey(path))
			{
				u3dTheme = u3dSubtitleCache.get(path);
			} else
			{
				if (u3dSubtitleCache != null)
				{
					// placeholder entry while the theme is being created
					u3dSubtitleCache.put(path, null);
					u3dTheme = Theme.create(path, aspect);
					u3dSubtitleCache.put(path, u3dTheme);
				}
			}
		}
		return u3dTheme;
	}

	/**
	 * Same aspect bucketing and reuse as getSubtitleFxWithAspect, but over the separate effect
	 * cache. No placeholder is stored, so the entry appears only after createWithAspect returns,
	 * and new Themes always get aspect argument 0.
	 */
	public static Theme getFxFromU3dPath(String path)
	{
		Theme u3dTheme = null;
		if (path != null && path.length() > 0 && FileUtils.exists(path))
		{
			if (u3dFxCache == null)
			{
				u3dFxCache = new HashMap<String, Theme>();
			}

			float aspectType = FxManager.screenWidth
					/ (float) FxManager.screenHeight;
			if (aspectType < 9.0f / 14)// 900*1400
			{
				aspectType = 9 / 16.0f;
			} else if (aspectType < 9.0f / 10)// 900*1000
			{
				aspectType = 3 / 4.0f;
			} else if (aspectType <= 10.0f / 9)// 1000*900,1000*1000
			{
				aspectType = 1;
			} else if (aspectType <= 14.0f / 9)// 1400*900
			{
				aspectType = 4 / 3.0f;
			} else
			// 1600*900,1600*1000
			{
				aspectType = 16 / 9.0f;
			}
			if (u3dFxCache.containsKey(path))
			{
				u3dTheme = u3dFxCache.get(path);
				if (u3dTheme != null && u3dTheme.getAspect() != aspectType)
				{
					AppLog.error("fxlog", "fxlog getFxFromU3dPath() aspect: " + aspectType + " | "
							+ u3dTheme.getAspect());
					u3dTheme.setAspect(aspectType);
				}
			} else
			{
				u3dTheme = Theme.createWithAspect(path, aspectType, 0);
				if (u3dFxCache != null)
				{
					u3dFxCache.put(path, u3dTheme);
				}
			}
		}
		return u3dTheme;
	}

	/**
	 * Loads a u3d theme and sizes it to the view it is drawn in.
	 */
	public static BaseEffect preloadU3d(String path, int width, int height)
	{
		// The size is applied on every call, including cache hits, so the last caller's view size
		// wins for the shared Theme.
		Theme theme = getFxFromU3dPath(path);
		if (theme != null)
		{
			theme.setSize(width, height);
		}
		return theme;
	}

	/**
	 * Same result as getEffect, including its lazily shared instances.
	 */
	public static BaseEffect createEffect(Context context, int fxId)
	{
		return getEffect(context, fxId);
	}

	/**
	 * Same layer code as getRenderType.
	 */
	public static int getEffectLayer(int fxId)
	{
		return getRenderType(fxId);
	}

	/**
	 * Tears down all effect state: singletons are dropped, playback, render-target and program
	 * registries are cleared, and every cached Theme is released. After this each getEffect id and
	 * each Theme path builds a new instance on its next request.
	 */
	public static void initFx()
	{
		AppLog.info("ClearVideoPath", "FxManager.init");
		
		FxManager.resetFxEnvironment();
		MediaPin.clearPlayback();
		RenderTargetRegistry.clear();
		FxFrame.resetPrograms();
		FxManager.clearFxCache();
		FxManager.clearSubtitleFxCache();
	}
	
	/**
	 * Only textOverlayFilter, stickerFx, subtitleFx2 and particleThemeEffect get release() before
	 * being nulled; every other singleton is just set to null. fxFileLoader and lastThemePath are
	 * left as they are.
	 */
	public static void resetFxEnvironment()
	{
		AppLog.info("FxManager","FxManager.initEnvir~");
		noneFilter = null;
		waveFilter = null;
		contourEffect = null;
		grayscaleEffect = null;
		if(textOverlayFilter!=null){
			textOverlayFilter.release();
		}
		textOverlayFilter = null;
		if(stickerFx!=null){
			stickerFx.release();
		}
		stickerFx = null;
		if(subtitleFx2!=null){
			subtitleFx2.release();
		}
		subtitleFx2 = null;
		subtitleFx = null;
		if(particleThemeEffect!=null){
			particleThemeEffect.release();
		}
		particleThemeEffect = null;
		colorMatrixEffect = null;
		sepiaFilter = null;
		sketchFilter = null;
		georgiaFilter = null;
		saharaFilter = null;
		polaroidFilter = null;
		picInPicThemeEffect = null;
		rechoFilter = null;
		overlayBlendEffect = null;
		antiqueFilter = null;
		monochromeFilter = null;
		vignetteFx = null;
		lookupFilter = null;
		toneCurveFilter = null;
		oilPaintFilter = null;
		sobelEdgeEffect = null;
		pinkTintEffect = null;
		japanStyleFilter = null;
		oldPhotoFilter = null;
		embossFilter = null;
		blackWhiteFilter = null;
		hdrFilter = null;
		oldTvFilter = null;
		stickerFxAlt = null;
		nashvilleFilter = null;
		kelvinFilter = null;
		mapFilter1977 = null;
		xproFilter = null;
		waldenFilter = null;
		lomoFilter = null;
		valenciaFilter = null;
		amaroFilter = null;
		hudsonFilter = null;
		riseFilter = null;
		sierraFilter = null;
		brannanFilter = null;
		earlyBirdEffect = null;
		sutroFilter = null;
		toasterFilter = null;
		hefeFilter = null;
		unusedFx = null;
		retroFx = null;
		sepiaFx = null;
		sketchFx = null;
		georgiaFx = null;
		polaroidFx = null;
		saharaFx = null;
		billboardFx = null;
		scrollWipeTransition = null;
		unusedTransitionFx = null;
		shanbaiFx = null;
		shanbaiFx2 = null;
		flashblackAltFx = null;
		slideLrFx = null;
		zoomInFx = null;
		flashblackFx = null;
		sliderLFx = null;
		dissolveFx = null;
		dissolveMosaicFx = null;
		maskWipeFx = null;
		radialWipeFx = null;
		radialFadeFx = null;
	}
	
	/**
	 * Returns a lazily created singleton per id. Unknown ids return noneFilter, which is null
	 * until id 0 has been requested. Some ids share one instance: 5 and 20 use stickerFx, and 2003
	 * and 2013 use maskWipeFx.
	 */
	public static BaseEffect getEffect(Context context, int fxId)
	{
		// Unknown ids fall through the switch and return this value, which is the id 0 instance or
		// null.
		BaseEffect effect = noneFilter;

		if (fxFileLoader == null)
		{
			fxFileLoader = new FxFileLoader();
		}

		switch (fxId)
		{
		case 0:
			if (noneFilter == null)
			{
				noneFilter = new PassThroughFilter();
			}			
			effect = noneFilter;			
			break;
		case 1:
			if (grayscaleEffect == null)
			{
				grayscaleEffect = new GrayscaleEffect();
			}
			effect = grayscaleEffect;
			break;
		case 2:
			if (waveFilter == null)
			{
				waveFilter = new WaveFilter();
			}
			effect = waveFilter;
			break;
		case 3:
			if (contourEffect == null)
			{
				contourEffect = new ContourEffect();
			}
			effect = contourEffect;
			break;
		case 4:
			if (textOverlayFilter == null)
			{
				// The fallback size is written back into screenWidth and screenHeight, so it also
				// sets the aspect bucket used by the Theme getters afterwards.
				if (FxManager.screenWidth < 1	|| FxManager.screenHeight < 1)
				{
					FxManager.screenWidth = PreviewView.outputWidth;
					FxManager.screenHeight = PreviewView.outputHeight;
				}
				// updateScreenSize calls nothing on TextOverlayFilter or ParticleThemeEffect, so
				// these receive the size only through their constructors here.
				textOverlayFilter = new TextOverlayFilter(FxManager.screenWidth,FxManager.screenHeight);
			}
			effect = textOverlayFilter;
			break;
			
		case 5:
		case 20:
			if (stickerFx == null)
			{
				if (FxManager.screenWidth < 1	|| FxManager.screenHeight < 1)
				{
					FxManager.screenWidth = PreviewView.outputWidth;
					FxManager.screenHeight = PreviewView.outputHeight;
				}
				stickerFx = new StickerFx(FxManager.screenWidth,FxManager.screenHeight);
			}
			effect = stickerFx;
			break;
		case 6:
			if (sepiaFilter == null)
			{
				sepiaFilter = new SepiaFilter();
			}
			effect = sepiaFilter;
			break;
		case 7:
			if (sketchFilter == null)
			{
				sketchFilter = new SketchFilter();
			}
			effect = sketchFilter;
			break;
		case 8:
			if (georgiaFilter == null)
			{
				georgiaFilter = new GeorgiaFilter();
			}
			effect = georgiaFilter;
			break;
		case 9:
			if (saharaFilter == null)
			{
				saharaFilter = new SaharaFilter();
			}
			effect = saharaFilter;
			break;
		case 10:
			if (polaroidFilter == null)
			{
				polaroidFilter = new PolaroidFilter();
			}
			effect = polaroidFilter;
			break;
		case 11:
			if (rechoFilter == null)
			{
				rechoFilter = new RechoFilter();
			}
			effect = rechoFilter;
			break;
		case 12:
			if (overlayBlendEffect == null)
			{
				overlayBlendEffect = new OverlayBlendEffect();
			}
			effect = overlayBlendEffect;
			break;
		case 13:
			if (antiqueFilter == null)
			{
				antiqueFilter = new AntiqueFilter();
			}
			effect = antiqueFilter;
			break;
		case 14:
			if (monochromeFilter == null)
			{
				monochromeFilter = new MonochromeFilter();
			}
			effect = monochromeFilter;
			break;
		case 15:
			if (lookupFilter == null)
			{
				lookupFilter = new LookupFilter();
			}
			effect = lookupFilter;
			break;
		case 16:
			if (vignetteFx == null)
			{
				vignetteFx = new VignetteFx();
			}
			effect = vignetteFx;
			break;
		case 17:
			if (toneCurveFilter == null)
			{
				toneCurveFilter = new ToneCurveFilter();
			}
			effect = toneCurveFilter;
			break;
		case 18:
			if (oilPaintFilter == null)
			{
				oilPaintFilter = new OilPaintFilter();
			}
			effect = oilPaintFilter;
			break;
		case 19:
			if (sobelEdgeEffect == null)
			{
				sobelEdgeEffect = new SobelEdgeEffect();
			}
			effect = sobelEdgeEffect;
			break;
		case 21:
			if (stickerFxAlt == null)
			{
				if (FxManager.screenWidth < 1	|| FxManager.screenHeight < 1)
				{
					FxManager.screenWidth = PreviewView.outputWidth;
					FxManager.screenHeight = PreviewView.outputHeight;
				}
				stickerFxAlt = new StickerFx(FxManager.screenWidth,FxManager.screenHeight);
			}
			effect = stickerFxAlt;
			break;
		case 22:
			if (particleThemeEffect == null)
			{
				if (FxManager.screenWidth < 1
						|| FxManager.screenHeight < 1)
				{
					FxManager.screenWidth = PreviewView.outputWidth;
					FxManager.screenHeight = PreviewView.outputHeight;
				}
				particleThemeEffect = new ParticleThemeEffect(
							FxManager.screenWidth,
							FxManager.screenHeight);
			}
			effect = particleThemeEffect;
			break;
		case 23:
			if (pinkTintEffect == null)
			{
				pinkTintEffect = new PinkTintEffect();
			}
			effect = pinkTintEffect;
			break;
		case 24:
			if (japanStyleFilter == null)
			{
				japanStyleFilter = new JapanStyleFilter();
			}
			effect = japanStyleFilter;
			break;
		case 25:
			if (oldPhotoFilter == null)
			{
				oldPhotoFilter = new OldPhotoFilter();
			}
			effect = oldPhotoFilter;
			break;
		case 26:
			if (embossFilter == null)
			{
				embossFilter = new EmbossFilter();
			} 
			effect = embossFilter;
			break;
		case 27:
			if (blackWhiteFilter == null)
			{
				blackWhiteFilter = new BlackWhiteFilter();
			}
			effect = blackWhiteFilter;
			break;
		case 28:
			if (hdrFilter == null)
			{
				hdrFilter = new HdrFilter();
			}
			effect = hdrFilter;
			break;
		case 29:
			if (oldTvFilter == null)
			{
				oldTvFilter = new OldTvFilter();
			}
			effect = oldTvFilter;
			break;
		case 30:
			if (nashvilleFilter == null)
			{
				nashvilleFilter = new NashvilleFilter();
			}
			effect = nashvilleFilter;
			break;
		case 31:
			if (kelvinFilter == null)
			{
				kelvinFilter = new KelvinFilter();
			}
			effect = kelvinFilter;
			break;
		case 32:
			if (mapFilter1977 == null)
			{
				mapFilter1977 = new MapFilter1977();
			}
			effect = mapFilter1977;
			break;
		case 33:
			if (xproFilter == null)
			{
				xproFilter = new XproFilter();
			}
			effect = xproFilter;
			break;
		case 34:
			if (waldenFilter == null)
			{
				waldenFilter = new WaldenFilter();
			}
			effect = waldenFilter;
			break;
		case 35:
			if (lomoFilter == null)
			{
				lomoFilter = new LomoFilter();
			}
			effect = lomoFilter;
			break;
		case 36:
			if (valenciaFilter == null)
			{
				valenciaFilter = new ValenciaFilter();
			}
			effect = valenciaFilter;
			break;
		case 37:
			if (amaroFilter == null)
			{
				amaroFilter = new AmaroFilter();
			}
			effect = amaroFilter;
			break;
		case 38:
			if (hudsonFilter == null)
			{
				hudsonFilter = new HudsonFilter();
			}
			effect = hudsonFilter;
			break;
		case 39:
			if (riseFilter == null)
			{
				riseFilter = new RiseFilter();
			}
			effect = riseFilter;
			break;
		case 40:
			if (sierraFilter == null)
			{
				sierraFilter = new SierraFilter();
			}
			effect = sierraFilter;
			break;
		case 41:
			if (brannanFilter == null)
			{
				brannanFilter = new BrannanFilter();
			}
			effect = brannanFilter;
			break;
		case 42:
			if (earlyBirdEffect == null)
			{
				earlyBirdEffect = new EarlyBirdEffect();
			}
			effect = earlyBirdEffect;
			break;
		case 43:
			if (sutroFilter == null)
			{
				sutroFilter = new SutroFilter();
			}
			effect = sutroFilter;
			break;
		case 44:
			if (toasterFilter == null)
			{
				toasterFilter = new ToasterFilter();
			}
			effect = toasterFilter;
			break;
		case 45:
			if (hefeFilter == null)
			{
				hefeFilter = new HefeFilter();
			}
			effect = hefeFilter;
			break;
		case 47:
			if (subtitleFx == null)
			{
				if (FxManager.screenWidth < 1	|| FxManager.screenHeight < 1)
				{
					FxManager.screenWidth = PreviewView.outputWidth;
					FxManager.screenHeight = PreviewView.outputHeight;
				}
				subtitleFx = new SubtitleFx(FxManager.screenWidth,FxManager.screenHeight);
			}
			effect = subtitleFx;
			break;
		case 48:
			if (colorMatrixEffect == null)
			{
				colorMatrixEffect = new ColorMatrixEffect();
			}
			effect = colorMatrixEffect;
			break;
		case 1001:
			if (georgiaFx == null)
			{
				// context is used only by the resource-loaded ids; the other ids ignore it.
				georgiaFx = fxFileLoader.loadFx(context,R.raw.georgia);
			}
			effect = georgiaFx;
			break;
		case 1002:
			if (polaroidFx == null)
			{
				polaroidFx = fxFileLoader.loadFx(context,R.raw.polaroid);
			}
			effect = polaroidFx;
			break;
		case 1003:
			if (retroFx == null)
			{
				retroFx = fxFileLoader.loadFx(context, R.raw.retro);
			}
			effect = retroFx;
			break;
		case 1004:
			if (sepiaFx == null)
			{
				sepiaFx = fxFileLoader.loadFx(context, R.raw.sepia);
			}
			effect = sepiaFx;
			break;
		case 1005:
			if (sketchFx == null)
			{
				sketchFx = fxFileLoader.loadFx(context,R.raw.sketch);
			}
			effect = sketchFx;
			break;
		case 1006:
			if (saharaFx == null)
			{
				saharaFx = fxFileLoader.loadFx(context,R.raw.sahara);
			}
			effect = saharaFx;
			break;
		case 2001:
			if (scrollWipeTransition == null)
			{
				scrollWipeTransition = new ScrollWipeTransition();
			}
			effect = scrollWipeTransition;
			break;
		case 2002:
			if (billboardFx == null)
			{
				billboardFx = fxFileLoader.loadFx(context, R.raw.billboard);
			}
			effect = billboardFx;
			break;
		case 2003:
			if (maskWipeFx == null)
			{
				maskWipeFx = new MaskWipeTransition();
			}
			effect = maskWipeFx;
			break;
		case 2004:
			if (shanbaiFx == null)
			{
				shanbaiFx = fxFileLoader.loadFx(context, R.raw.shanbai);
			}
			effect = shanbaiFx;
			break;
		case 2005:
			if (shanbaiFx2 == null)
			{
				shanbaiFx2 = fxFileLoader.loadFx(context, R.raw.shanbai);
			}
			effect = shanbaiFx2;
			break;
		case 2006:
			if (slideLrFx == null)
			{
				slideLrFx = fxFileLoader.loadFx(context, R.raw.slidelr);
			}
			effect = slideLrFx;
			break;
		case 2007:
			if (zoomInFx == null)
			{
				zoomInFx = fxFileLoader.loadFx(context, R.raw.zoomin);
			}
			effect = zoomInFx;
			break;
		case 2008:
			if (flashblackFx == null)
			{
				flashblackFx = fxFileLoader.loadFx(context, R.raw.flashblack);
			}
			effect = flashblackFx;
			break;
		case 2009:
			if (sliderLFx == null)
			{
				sliderLFx = fxFileLoader.loadFx(context, R.raw.sliderl);
			}
			effect = sliderLFx;
			break;
		case 2010:
			if (dissolveFx == null)
			{
				dissolveFx = fxFileLoader.loadFx(context, R.raw.dissolve);
			}
			effect = dissolveFx;
			break;
		case 2011:
			if (flashblackAltFx == null)
			{
				flashblackAltFx = fxFileLoader.loadFx(context, R.raw.flashblack);
			}
			effect = flashblackAltFx;
			break;
		case 2012:
			if (dissolveMosaicFx == null)
			{
				dissolveMosaicFx = new DissolveMosaicEffect();
			}
			effect = dissolveMosaicFx;
			break;
		case 2013:
			if (maskWipeFx == null)
			{
				maskWipeFx = new MaskWipeTransition();
			}
			effect = maskWipeFx;
			break;
		case 2014:
			if (radialWipeFx == null)
			{
				radialWipeFx = new RadialWipeTransition();
			}
			effect = radialWipeFx;
			break;
		case 2015:
			if (radialFadeFx == null)
			{
				radialFadeFx = new RadialFadeTransition();
			}
			effect = radialFadeFx;
			break;
		case 2016:
			if (subtitleFx2 == null)
			{
				if (FxManager.screenWidth < 1	|| FxManager.screenHeight < 1)
				{
					FxManager.screenWidth = PreviewView.outputWidth;
					FxManager.screenHeight = PreviewView.outputHeight;
				}
				subtitleFx2 = new SubtitleFx2(FxManager.screenWidth,FxManager.screenHeight);
			}
			effect = subtitleFx2;
			break;
		default:
			break;
		}

		return effect;
	}

	public static FxThemeConfig loadThemeConfig(int themeId)
	{
		// Param 1 is 0 for every id except 0 and -1, so normally the folder is the
		// picture-in-picture theme dir plus the id plus "material/", for example id 60002 reads
		// ".../60002material/config.json". For ids 0 and -1 the path comes from param 6, which is
		// the empty string.
		String path = getThemeInt(themeId, 1).intValue() != 0 ? getThemeString(themeId, 6)
				: FileManager.getThemePinpDir() + themeId + "material/";
		
		if(path==null){
			return null;
		}
		
		try
		{
			FxThemeConfig theme = new FxThemeConfig();
			theme.fxThemeId = themeId;
			theme.clipStartFlag = false;
			theme.clipEndFlag = false;
			// A missing file leaves content null and the method ends by returning null.
			String content = FileUtils.readText(path + "config.json");
			if (content != null)
			{
				JSONObject configObj = new JSONObject(content);
				// effectList and each entry's type, duration, start_time, end_time and path are
				// required; a missing one throws and the whole call returns null.
				JSONArray effectListArray = configObj.getJSONArray("effectList");
				String file;
				FxEffectItem fxEffect;
				for (int i = 0; i < effectListArray.length(); i++)
				{
					JSONObject obj = effectListArray.getJSONObject(i);
					fxEffect = new FxEffectItem();
					fxEffect.type = obj.getInt("type");
					// Config times are in milliseconds and are stored as seconds: 2500 becomes
					// 2.5.
					fxEffect.duration = obj.getInt("duration") / 1000f;
					fxEffect.gVideoStartTime = obj.getInt("start_time") / 1000f;
					fxEffect.gVideoEndTime = obj.getInt("end_time") / 1000f;
					fxEffect.u3dEffectId = themeId;
					file = obj.getString("path");
					fxEffect.u3dEffectPath = path + file;
					// text_color is read only when text_wh_ratio is present; a colour that
					// Color.parseColor rejects keeps the FxEffectItem default and does not stop
					// the load.
					if(obj.has("text_wh_ratio")){
						if(obj.has("text_color")){	
							try{
								fxEffect.textColor = Color.parseColor(obj.getString("text_color"));
							}catch(Exception e){
								e.printStackTrace();
							}
						}						
						fxEffect.textWhRatio = (float) obj.getDouble("text_wh_ratio");							
					}
					if(obj.has("is_append_clip")){
						fxEffect.isAppendClip = obj.getInt("is_append_clip")==1;	
					}
					if(obj.has("is_water")){
						fxEffect.isWater = obj.getInt("is_water")==1;	
					}
					// Type 3 entries mark a clip at the start of the theme and type 4 entries one
					// at the end.
					if (fxEffect.type == 3)
					{
						theme.clipStartFlag = true;
					}
					if (fxEffect.type == 4)
					{
						theme.clipEndFlag = true;
					}
					theme.u3dThemeEffectArr.add(fxEffect);
				}
				theme.musicConfig = configObj.has("musicConfig") ? configObj
						.getString("musicConfig") : "";
				// Optional keys either fall back to fixed values or keep whatever FxThemeConfig
				// sets as its defaults.
				theme.isTransRand = configObj.has("isTransRand") ? configObj
						.getInt("isTransRand") : 0;
				theme.backgroundColor  = configObj.has("backgroundColor") ? configObj
						.getInt("backgroundColor") : theme.backgroundColor;
				theme.moveType  = configObj.has("moveType") ? configObj
						.getInt("moveType") : theme.moveType;
				theme.filterId  = configObj.has("filterId") ? configObj
						.getInt("filterId") : theme.filterId;
				if(configObj.has("clip_duration")){
					try{
						JSONArray clipDurationArray = configObj.getJSONArray("clip_duration");
						float[] clipDuration = new float[2];
						// Only the first two values are read, again converted from milliseconds to
						// seconds; a shorter array throws and clipDuration keeps its default.
						clipDuration[0] = clipDurationArray.getInt(0)/1000f;
						clipDuration[1] = clipDurationArray.getInt(1)/1000f;
						theme.clipDuration = clipDuration;
					}catch (Exception e){
						e.printStackTrace();
					}									
				}
				if(configObj.has("supportSizes")){
					try{
						JSONArray supportSizesArray = configObj.getJSONArray("supportSizes");
						theme.supportSize = new int[supportSizesArray.length()];
						for(int i=0;i<supportSizesArray.length();i++){
							theme.supportSize[i] = supportSizesArray.getInt(i);
						}
					}catch (Exception e){
						e.printStackTrace();
					}	
				}
				theme.u3dThemePath = path;
				return theme;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * Swaps each of the first range slots with a random slot in the same range, in place, leaving
	 * later slots untouched; range must not exceed the array length.
	 */
	private static int[] shuffleArray(int[] arr, int range)
	{
		if (arr == null)
			return null;
		Random random = new Random(TimeUtil.now());
		int temp;
		int next;
		for (int i = 0; i < range; i++)
		{
			next = random.nextInt(range);
			temp = arr[i];
			arr[i] = arr[next];
			arr[next] = temp;
		}
		return arr;
	}
	
	/**
	 * Positive list indices map to 60000 plus the index, for example 2 gives 60002; 0 or a
	 * negative index gives 0, which getThemeValue treats as no theme.
	 */
	public static int toThemeId(int index){
		int themeId = 0;
		if(index>0){
			themeId = index + 60000;
		}
		return themeId;
	}

	/**
	 * Translates a filter list position into an effect id for getEffect and getFxValue. Position 0
	 * and any unlisted position give -1, which getFxValue answers like 0 with the "none" entry.
	 * Position 100 gives 48, which has no getFxValue entry, so its lookups read "0".
	 */
	public static int mapEffectId(int index)
	{
		int effectId;
		switch (index)
		{
		case 1:
			effectId = 33;
			break;
		case 2:
			effectId = 17;
			break;
		case 3:
			effectId = 40;
			break;
		case 4:
			effectId = 42;
			break;
		case 5:
			effectId = 30;
			break;
		case 6:
			effectId = 14;
			break;
		case 7:
			effectId = 24;
			break;
		case 8:
			effectId = 44;
			break;
		case 9:
			effectId = 36;
			break;
		case 10:
			effectId = 28;
			break;
		case 11:
			effectId = 41;
			break;
		case 12:
			effectId = 16;
			break;
		case 13:
			effectId = 23;
			break;
		case 14:
			effectId = 6;
			break;
		case 15:
			effectId = 35;
			break;
		case 16:
			effectId = 8;
			break;
		case 17:
			effectId = 15;
			break;
		case 18:
			effectId = 34;
			break;
		case 19:
			effectId = 38;
			break;
		case 20:
			effectId = 31;
			break;
		case 21:
			effectId = 25;
			break;
		case 22:
			effectId = 10;
			break;
		case 23:
			effectId = 7;
			break;
		case 24:
			effectId = 43;
			break;
		case 25:
			effectId = 39;
			break;
		case 26:
			effectId = 37;
			break;
		case 27:
			effectId = 9;
			break;
		case 28:
			effectId = 32;
			break;
		case 29:
			effectId = 11;
			break;
		case 30:
			effectId = 45;
			break;
		case 31:
			effectId = 26;
			break;
		case 100:
			effectId = 48;
			break;
		default:
			effectId = -1;
			break;
		}
		return effectId;
	}

	/**
	 * Positions 0 to 10 map to the listed theme indices; any other position gives -1.
	 */
	public static int mapThemeIndex(int index)
	{
		int themeIndex;
		switch (index)
		{
		case 0:
			themeIndex = 1;
			break;
		case 1:
			themeIndex = 2;
			break;
		case 2:
			themeIndex = 3;
			break;
		case 3:
			themeIndex = 4;
			break;
		case 4:
			themeIndex = 8;
			break;
		case 5:
			themeIndex = 7;
			break;
		case 6:
			themeIndex = 11;
			break;
		case 7:
			themeIndex = 10;
			break;
		case 8:
			themeIndex = 5;
			break;
		case 9:
			themeIndex = 6;
			break;
		case 10:
			themeIndex = 9;
			break;
		default:
			themeIndex = -1;
			break;
		}
		return themeIndex;
	}
	
	/**
	 * Only transition ids have a group: for example 2010 gives 1 and 2003 gives 12. Every other
	 * id, including 2013 which shares its instance with 2003, gives 0.
	 */
	public static int getEffectGroup(int fxId)
	{
		int effectGroupId = 0;
		switch (fxId)
		{
		case -1:
		case 0:
			break;
		case 2003:
			effectGroupId = 12;
			break;
		case 2005:
			effectGroupId = 20;
			break;
		case 2007:
			effectGroupId = 19;
			break;
		case 2009:
			effectGroupId = 18;
			break;
		case 2010:
			effectGroupId = 1;
			break;
		case 2011:
			effectGroupId = 21;
			break;
		case 2012:
			effectGroupId = 17;
			break;
		case 2014:
			effectGroupId = 15;
			break;
		case 2015:
			effectGroupId = 16;
			break;
		default:
			break;
		}
		return effectGroupId;
	}

	
	/**
	 * Plain colour filters give 0. The overlay and text ids get their own codes: 4 gives 6, 5
	 * gives 4, 20 gives 3, 21 gives 10, 22 gives 8, 46 gives 9, 47 gives 7 and 2016 gives 5.
	 * Resource-loaded filters 1001 to 1006 give 0, and every other id, including 0, 12, 13, 24 to
	 * 45, 48 and the transitions 2001 to 2015, gives 1.
	 */
	public static int getRenderType(int fxId)
	{
		int renderType = 0;
		switch (fxId)
		{
		case 1:
		case 2:
		case 3:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
			renderType = 0;
			break;
		case 4:
			renderType = 6;
			break;
		case 5:
			renderType = 4;
			break;
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 23:
			renderType = 0;
			break;
		case 20:
			renderType = 3;
			break;
		case 21:
			renderType = 10;
			break;
		case 22:
			renderType = 8;
			break;
		case 46:
			renderType = 9;
			break;
		case 47:
			renderType = 7;
			break;
		case 2016:
			renderType = 5;
			break;
		default:
			switch (fxId)
			{
			case 1001:
			case 1002:
			case 1003:
			case 1004:
			case 1005:
			case 1006:
				renderType = 0;
				break;
			default:
				renderType = 1;
				break;
			}
			break;
		}

		return renderType;
	}
	

	
	/**
	 * Table lookup by param: 0 an integer value, 1 a drawable id, 2 a string resource id, 3 and 4
	 * key strings, 5 the lock flag (1 only for ids 30, 40 and 42). Unknown ids, and params outside
	 * 0 to 5, return the string "0", so getFxInt reads them as 0. Ids without an entry include 1
	 * to 5, 12, 13, 18 to 22, 27, 29 and everything from 46 up.
	 */
	public static Object getFxValue(int fxId, int paramId)
	{
		Object result = "0";

		// -1 is the value mapEffectId returns for an unmapped position, so it shares the "none"
		// entry with 0.
		if (fxId == 0 || fxId == -1)
		{
			switch (paramId)
			{
			case 0:
				result = 0;
				break;
			case 1:
				result = R.drawable.fx_none;
				break;
			case 2:
				result = R.string.editor_fx_type_none;
				break;
			case 3:
				result = "CLICK_EDITOR_SCREEN_FX_NONE";
				break;
			case 4:
				result = "OUTPUT_FX_NONE";
				break;
			case 5:
				result = 0;
				break;
			default:
				break;
			}
			return result;
		}

		switch (fxId)
		{
		case 6:
			switch (paramId)
			{
			case 0:
				result = 9;
				break;
			case 1:
				result = R.drawable.fx_sepia;
				break;
			case 2:
				result = R.string.editor_fx_type_sepia;
				break;
			case 3:
				result = "CLICK_EDITOR_SCREEN_FX_SEPIA";
				break;
			case 4:
				result = "OUTPUT_FX_SEPIA";
				break;
			case 5:
				result = 0;
				break;
			default:
				break;
			}
			break;
		case 7:
			switch (paramId)
			{
			case 0:
				result = 31;
				break;
			case 1:
				result = R.drawable.fx_sketch1;
				break;
			case 2:
				result = R.string.editor_fx_type_sketch;
				break;
			case 3:
				result = "CLICK_EDITOR_SCREEN_FX_SKETCH_1";
				break;
			case 4:
				result = "OUTPUT_FX_SKETCH_1";
				break;
			case 5:
				result = 0;
				break;
			default:
				break;
			}
			break;
		case 8:
			switch (paramId)
			{
			case 0:
				result = 7;
				break;
			case 1:
				result = R.drawable.fx_georgia;
				break;
			case 2:
				result = R.string.editor_fx_type_georgia;
				break;
			case 3:
				result = "CLICK_EDITOR_SCREEN_FX_GEORGIA";
				break;
			case 4:
				result = "OUTPUT_FX_GEORGIA";
				break;
			case 5:
				result = 0;
				break;
			default:
				break;
			}
			break;
		case 9:
			switch (paramId)
			{
			case 0:
				result = 24;
				break;
			case 1:
				result = R.drawable.fx_sahara;
				break;
			case 2:
				result = R.string.editor_fx_type_sahara;
				break;
			case 3:
				result = "CLICK_EDITOR_SCREEN_FX_SAHARA";
				break;
			case 4:
				result = "OUTPUT_FX_SAHARA";
				break;
			case 5:
				result = 0;
				break;
			default:
				break;
			}
			break;
		case 10:
			switch (paramId)
			{
			case 0:
				result = 15;
				break;
			case 1:
				result = R.drawable.fx_polaroid;
				break;
			case 2:
				result = R.string.editor_fx_type_polaroid;
				break;
			case 3:
				result = "CLICK_EDITOR_SCREEN_FX_POLAROID";
				break;
			case 4:
				result = "OUTPUT_FX_POLAROID";
				break;
			case 5:
				result = 0;
				break;
			default:
				break;
			}
			break;
		case 11:
			switch (paramId)
			{
			case 0:
				result = 26;
				break;
			case 1:
				result = R.drawable.fx_recho;
				break;
			case 2:
				result = R.string.editor_fx_type_recho;
				break;
			case 3:
				result = "CLICK_EDITOR_SCREEN_FX_RECHO";
				break;
			case 4:
				result = "OUTPUT_FX_RECHO";
				break;
			case 5:
				result = 0;
				break;
			default:
				break;
			}
			break;
		case 14:
			switch (paramId)
			{
			case 0:
				result = 18;
				break;
			case 1:
				result = R.drawable.fx_monochrome;
				break;
			case 2:
				result = R.string.editor_fx_type_monochrome;
				break;
			case 3:
				result = "CLICK_EDITOR_SCREEN_FX_MONOCHROME";
				break;
			case 4:
				result = "OUTPUT_FX_MONOCHROME";
				break;
			case 5:
				result = 0;
				break;
			default:
				break;
			}
			break;
		case 15:
			switch (paramId)
			{
			case 0:
				result = 29;
				break;
			case 1:
				result = R.drawable.fx_lookup;
				break;
			case 2:
				result = R.string.editor_fx_type_lookup;
				break;
			case 3:
				result = "CLICK_EDITOR_SCREEN_FX_LOOKUP";
				break;
			case 4:
				result = "OUTPUT_FX_LOOKUP";
				break;
			case 5:
				result = 0;
				break;
			default:
				break;
			}
			break;
		case 16:
			switch (paramId)
			{
			case 0:
				result = 28;
				break;
			case 1:
				result = R.drawable.fx_vignette;
				break;
			case 2:
				result = R.string.editor_fx_type_vignette;
				break;
			case 3:
				result = "CLICK_EDITOR_SCREEN_FX_VIGNETTE";
				break;
			case 4:
				result = "OUTPUT_FX_VIGNETTE";
				break;
			case 5:
				result = 0;
				break;
			default:
				break;
			}
			break;
		case 17:
			switch (paramId)
			{
			case 0:
				result = 5;
				break;
			case 1:
				result = R.drawable.fx_tonecurve;
				break;
			case 2:
				result = R.string.editor_fx_type_tonecurve;
				break;
			case 3:
				result = "CLICK_EDITOR_SCREEN_FX_TONECURVE";
				break;
			case 4:
				result = "OUTPUT_FX_TONECURVE";
				break;
			case 5:
				result = 0;
				break;
			default:
				break;
			}
			break;
		case 23:
			switch (paramId)
			{
			case 0:
				result = 12;
				break;
			case 1:
				result = R.drawable.fx_pink;
				break;
			case 2:
				result = R.string.editor_fx_type_pink;
				break;
			case 3:
				result = "CLICK_EDITOR_SCREEN_FX_PINK";
				break;
			case 4:
				result = "OUTPUT_FX_PINK";
				break;
			case 5:
				result = 0;
				break;
			default:
				break;
			}
			break;
		case 24:
			switch (paramId)
			{
			case 0:
				result = 4;
				break;
			case 1:
				result = R.drawable.fx_japanstyle;
				break;
			case 2:
				result = R.string.editor_fx_type_japanstyle;
				break;
			case 3:
				result = "CLICK_EDITOR_SCREEN_FX_JAPANSTYLE";
				break;
			case 4:
				result = "OUTPUT_FX_JAPANSTYLE";
				break;
			case 5:
				result = 0;
				break;
			default:
				break;
			}
			break;
		case 25:
			switch (paramId)
			{
			case 0:
				result = 20;
				break;
			case 1:
				result = R.drawable.fx_oldphoto;
				break;
			case 2:
				result = R.string.editor_fx_type_oldphoto;
				break;
			case 3:
				result = "CLICK_EDITOR_SCREEN_FX_OLDPHOTO";
				break;
			case 4:
				result = "OUTPUT_FX_OLDPHOTO";
				break;
			case 5:
				result = 0;
				break;
			default:
				break;
			}
			break;
		case 26:
			switch (paramId)
			{
			case 0:
				result = 30;
				break;
			case 1:
				result = R.drawable.fx_standardemboss;
				break;
			case 2:
				result = R.string.editor_fx_type_standardemboss;
				break;
			case 3:
				result = "CLICK_EDITOR_SCREEN_FX_STANDARDEMBOSS";
				break;
			case 4:
				result = "OUTPUT_FX_STANDARDEMBOSS";
				break;
			case 5:
				result = 0;
				break;
			default:
				break;
			}
			break;
		case 28:
			switch (paramId)
			{
			case 0:
				result = 27;
				break;
			case 1:
				result = R.drawable.fx_hdr;
				break;
			case 2:
				result = R.string.editor_fx_type_hdr;
				break;
			case 3:
				result = "CLICK_EDITOR_SCREEN_FX_HDR";
				break;
			case 4:
				result = "OUTPUT_FX_HDR";
				break;
			case 5:
				result = 0;
				break;
			default:
				break;
			}
			break;
		case 30:
			switch (paramId)
			{
			case 0:
				result = 19;
				break;
			case 1:
				result = R.drawable.fx_nashville;
				break;
			case 2:
				result = R.string.editor_fx_type_nashville;
				break;
			case 3:
				result = "CLICK_EDITOR_SCREEN_FX_NASHVILLE";
				break;
			case 4:
				result = "OUTPUT_FX_NASHVILLE";
				break;
			case 5:
				result = 1;
				break;
			default:
				break;
			}
			break;
		case 31:
			switch (paramId)
			{
			case 0:
				result = 11;
				break;
			case 1:
				result = R.drawable.fx_lordkevin;
				break;
			case 2:
				result = R.string.editor_fx_type_lordkevin;
				break;
			case 3:
				result = "CLICK_EDITOR_SCREEN_FX_LORDKEVIN";
				break;
			case 4:
				result = "OUTPUT_FX_LORDKEVIN";
				break;
			case 5:
				result = 0;
				break;
			default:
				break;
			}
			break;
		case 32:
			switch (paramId)
			{
			case 0:
				result = 16;
				break;
			case 1:
				result = R.drawable.fx_1977;
				break;
			case 2:
				result = R.string.editor_fx_type_1977;
				break;
			case 3:
				result = "CLICK_EDITOR_SCREEN_FX_1977";
				break;
			case 4:
				result = "OUTPUT_FX_1977";
				break;
			case 5:
				result = 0;
				break;
			default:
				break;
			}
			break;
		case 33:
			switch (paramId)
			{
			case 0:
				result = 3;
				break;
			case 1:
				result = R.drawable.fx_xproii;
				break;
			case 2:
				result = R.string.editor_fx_type_xproii;
				break;
			case 3:
				result = "CLICK_EDITOR_SCREEN_FX_XPROII";
				break;
			case 4:
				result = "OUTPUT_FX_XPROII";
				break;
			case 5:
				result = 0;
				break;
			default:
				break;
			}
			break;
		case 34:
			switch (paramId)
			{
			case 0:
				result = 13;
				break;
			case 1:
				result = R.drawable.fx_walden;
				break;
			case 2:
				result = R.string.editor_fx_type_walden;
				break;
			case 3:
				result = "CLICK_EDITOR_SCREEN_FX_WALDEN";
				break;
			case 4:
				result = "OUTPUT_FX_WALDEN";
				break;
			case 5:
				result = 0;
				break;
			default:
				break;
			}
			break;
		case 35:
			switch (paramId)
			{
			case 0:
				result = 14;
				break;
			case 1:
				result = R.drawable.fx_lomo;
				break;
			case 2:
				result = R.string.editor_fx_type_lomo;
				break;
			case 3:
				result = "CLICK_EDITOR_SCREEN_FX_LOMO";
				break;
			case 4:
				result = "OUTPUT_FX_LOMO";
				break;
			case 5:
				result = 0;
				break;
			default:
				break;
			}
			break;
		case 36:
			switch (paramId)
			{
			case 0:
				result = 10;
				break;
			case 1:
				result = R.drawable.fx_valencia;
				break;
			case 2:
				result = R.string.editor_fx_type_valencia;
				break;
			case 3:
				result = "CLICK_EDITOR_SCREEN_FX_VALENCIA";
				break;
			case 4:
				result = "OUTPUT_FX_VALENCIA";
				break;
			case 5:
				result = 0;
				break;
			default:
				break;
			}
			break;
		case 37:
			switch (paramId)
			{
			case 0:
				result = 22;
				break;
			case 1:
				result = R.drawable.fx_amaro;
				break;
			case 2:
				result = R.string.editor_fx_type_amaro;
				break;
			case 3:
				result = "CLICK_EDITOR_SCREEN_FX_AMARO";
				break;
			case 4:
				result = "OUTPUT_FX_AMARO";
				break;
			case 5:
				result = 0;
				break;
			default:
				break;
			}
			break;
		case 38:
			switch (paramId)
			{
			case 0:
				result = 17;
				break;
			case 1:
				result = R.drawable.fx_hudson;
				break;
			case 2:
				result = R.string.editor_fx_type_hudson;
				break;
			case 3:
				result = "CLICK_EDITOR_SCREEN_FX_HUDSON";
				break;
			case 4:
				result = "OUTPUT_FX_HUDSON";
				break;
			case 5:
				result = 0;
				break;
			default:
				break;
			}
			break;
		case 39:
			switch (paramId)
			{
			case 0:
				result = 21;
				break;
			case 1:
				result = R.drawable.fx_rise;
				break;
			case 2:
				result = R.string.editor_fx_type_rise;
				break;
			case 3:
				result = "CLICK_EDITOR_SCREEN_FX_RISE";
				break;
			case 4:
				result = "OUTPUT_FX_RISE";
				break;
			case 5:
				result = 0;
				break;
			default:
				break;
			}
			break;
		case 40:
			switch (paramId)
			{
			case 0:
				result = 8;
				break;
			case 1:
				result = R.drawable.fx_sierra;
				break;
			case 2:
				result = R.string.editor_fx_type_sierra;
				break;
			case 3:
				result = "CLICK_EDITOR_SCREEN_FX_SIERRA";
				break;
			case 4:
				result = "OUTPUT_FX_SIERRA";
				break;
			case 5:
				result = 1;
				break;
			default:
				break;
			}
			break;
		case 41:
			switch (paramId)
			{
			case 0:
				result = 6;
				break;
			case 1:
				result = R.drawable.fx_brannan;
				break;
			case 2:
				result = R.string.editor_fx_type_brannan;
				break;
			case 3:
				result = "CLICK_EDITOR_SCREEN_FX_BRANNAN";
				break;
			case 4:
				result = "OUTPUT_FX_BRANNAN";
				break;
			case 5:
				result = 0;
				break;
			default:
				break;
			}
			break;
		case 42:
			switch (paramId)
			{
			case 0:
				result = 2;
				break;
			case 1:
				result = R.drawable.fx_earlybird;
				break;
			case 2:
				result = R.string.editor_fx_type_earlybird;
				break;
			case 3:
				result = "CLICK_EDITOR_SCREEN_FX_EARLYBIRD";
				break;
			case 4:
				result = "OUTPUT_FX_EARLYBIRD";
				break;
			case 5:
				result = 1;
				break;
			default:
				break;
			}
			break;
		case 43:
			switch (paramId)
			{
			case 0:
				result = 23;
				break;
			case 1:
				result = R.drawable.fx_sutro;
				break;
			case 2:
				result = R.string.editor_fx_type_sutro;
				break;
			case 3:
				result = "CLICK_EDITOR_SCREEN_FX_SUTRO";
				break;
			case 4:
				result = "OUTPUT_FX_SUTRO";
				break;
			case 5:
				result = 0;
				break;
			default:
				break;
			}
			break;
		case 44:
			switch (paramId)
			{
			case 0:
				result = 1;
				break;
			case 1:
				result = R.drawable.fx_toaster;
				break;
			case 2:
				result = R.string.editor_fx_type_toaster;
				break;
			case 3:
				result = "CLICK_EDITOR_SCREEN_FX_TOASTER";
				break;
			case 4:
				result = "OUTPUT_FX_TOASTER";
				break;
			case 5:
				result = 0;
				break;
			default:
				break;
			}
			break;
		case 45:
			switch (paramId)
			{
			case 0:
				result = 25;
				break;
			case 1:
				result = R.drawable.fx_hefe;
				break;
			case 2:
				result = R.string.editor_fx_type_hefe;
				break;
			case 3:
				result = "CLICK_EDITOR_SCREEN_FX_HEFE";
				break;
			case 4:
				result = "OUTPUT_FX_HEFE";
				break;
			case 5:
				result = 0;
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}

		return result;
	}

	/**
	 * Same table shape as getFxValue for themes, with params 0 to 6 and 8; param 7 and unknown
	 * params return "0". Ids 0 and -1 carry the no-theme icon, 60001 to 60003 carry their own name
	 * strings and labels, and every other id gets the generic "none" values. Param 1 is 0 and
	 * param 6 is the empty string for every id except 0 and -1.
	 */
	public static Object getThemeValue(int themeId, int themeFxId)
	{
		Object result = "0";
		if (themeId == 0 || themeId == -1)
		{
			switch (themeFxId)
			{
			case 0:
				result = 1;
				break;
			case 1:
				result = R.drawable.pip_icon_none;
				break;
			case 2:
				result = R.string.editor_fx_type_none;
				break;
			case 3:
				result = "NONE";
				break;
			case 4:
				result = "OUTPUT_3DTHEME_NONE";
				break;
			case 5:
				result = 0;
				break;
			case 6:
				result = "";
				break;
			case 8:
				result = 0;
				break;
			default:
				break;
			}
			return result;
		}

		switch (themeId)
		{
		case 60001:
			switch (themeFxId)
			{
			case 0:
				result = 1;
				break;
			case 1:
				result = 0;
				break;
			case 2:
				result = R.string.pinp_theme_inside_position_60001;
				break;
			case 3:
				result = "BROADCAST";
				break;
			case 4:
				result = "BROADCAST";
				break;
			case 5:
				result = 0;
				break;
			case 6:
				result = "";
				break;
			case 8:
				result = 0;
				break;
			default:
				break;
			}
			break;
		case 60002:
			switch (themeFxId)
			{
			case 0:
				result = 1;
				break;
			case 1:
				result = 0;
				break;
			case 2:
				result = R.string.pinp_theme_inside_position_60009;
				break;
			case 3:
				result = "LOVE";
				break;
			case 4:
				result = "LOVE";
				break;
			case 5:
				result = 0;
				break;
			case 6:
				result = "";
				break;
			case 8:
				result = 0;
				break;
			default:
				break;
			}
			break;
		case 60003:
			switch (themeFxId)
			{
			case 0:
				result = 1;
				break;
			case 1:
				result = 0;
				break;
			case 2:
				result = R.string.pinp_theme_inside_position_60008;
				break;
			case 3:
				result = "TV";
				break;
			case 4:
				result = "TV";
				break;
			case 5:
				result = 0;
				break;
			case 6:
				result = "";
				break;
			case 8:
				result = 0;
				break;
			default:
				break;
			}
			break;
		default:
			switch (themeFxId)
			{
			case 0:
				result = 1;
				break;
			case 1:
				result = 0;
				break;
			case 2:
				result = R.string.editor_fx_type_none;
				break;
			case 3:
				result = "CLICK_EDITOR_SCREEN_3DTHEME_NONE";
				break;
			case 4:
				result = "OUTPUT_3DTHEME_NONE";
				break;
			case 5:
				result = 0;
				break;
			case 6:
				result = "";
				break;
			case 8:
				result = 0;
				break;
			default:
				break;
			}
			break;
		}

		return result;
	}

	/**
	 * Parses the value's text as an integer, so it fits only numeric params; params 3 and 4 hold
	 * text such as "NONE" and throw NumberFormatException.
	 */
	public static Integer getThemeInt(int themeId, int themeFxId)
	{
		return Integer.valueOf(getThemeValue(themeId, themeFxId).toString());
	}

	public static String getThemeString(int themeId, int themeFxId)
	{
		return getThemeValue(themeId, themeFxId).toString();
	}
	
	/**
	 * Same parsing as getThemeInt: params 0, 1, 2 and 5 and unknown entries parse, while params 3
	 * and 4 hold key strings and throw NumberFormatException.
	 */
	public static Integer getFxInt(int fxId, int paramId)
	{
		return Integer.valueOf(getFxValue(fxId, paramId).toString());
	}
}
