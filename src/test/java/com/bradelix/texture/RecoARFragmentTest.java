/*
 * Exercises RecoARFragment's cloud hit, package download, prefetch sync, file and cache clearing,
 * texture loading and location headers against local servers. setUp installs an OAuth model
 * pointing at stub URLs, empties the reco directory and the score table, and makes the fragment
 * the download and recognition listener. It also routes OnDistinguish callbacks into events as
 * short strings. Network work ends on background threads, so tests call await, which idles the
 * main looper until a condition holds, and then assert on events, files under AppPaths and rows
 * from scores.
 */
package com.bradelix.texture;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import HSAR.HSARToolkit;

import android.app.Application;
import android.os.Looper;

import com.bradelix.data.Apis;
import com.bradelix.data.OauthModel;
import com.bradelix.data.RecoData;
import com.bradelix.net.HiSceneOauth;
import com.bradelix.net.HisceneApi;
import com.bradelix.out.HSRecoStaticValue.downLoadPackageType;
import com.bradelix.out.OnDistinguish;
import com.bradelix.out.OnPreFectchListener;
import com.bradelix.out.OnRecognizeListener;
import com.bradelix.reco.CloudReco;
import com.bradelix.recopackage.RecoPackageManager;
import com.bradelix.utils.AppPaths;
import com.bradelix.utils.FileUtils2;
import com.bradelix.utils.HostSettings;
import com.bradelix.utils.SdkInitializer;
import com.bradelix.utils.db.Score;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import local.server.Servers;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecoARFragmentTest {
	/**
	 * Compared as a whole list, so both the number of callbacks and their order matter.
	 */
	final List<String> events = new ArrayList<String>();
	RecoARFragment fragment;

	/** Behind the licence: the cloud refuses the app's keys, then the test hands over a model. */
	@Before
	public void setUp() throws Exception {
		// Starts the local servers the stub URLs resolve to, before any request is made.
		Servers.start();
		HiSceneOauth.getInstance().init(RuntimeEnvironment.getApplication(), "YOUR_APP_ID", "YOUR_APP_KEY");
		Apis apis = new Apis();
		apis.setRecognizeUrl(HostSettings.url("http://ar-cloud.example/v1/reco"));
		apis.setKeys(HostSettings.url("http://ar-cloud.example/v1/keys"));
		apis.setGet_prefetches(HostSettings.url("http://ar-cloud.example/v1/prefetches"));
		OauthModel model = new OauthModel();
		// Marks the model as a successful licence; it is installed directly instead of going
		// through submitAuth.
		model.setRetCode("0");
		model.setApis(apis);
		HiSceneOauth.setOauthModel(model);
		FileUtils2.deletePath(AppPaths.recoDirPath);
		SdkInitializer.instance().init();
		HiSceneOauth.getInstance().getScoreTable().deleteAll();
		// The static toolkit is set before the fragment is built and before CloudReco.getInstance
		// receives it.
		RecoARFragment.hsarToolkit = HSARToolkit.instance();
		fragment = new RecoARFragment();
		RecoPackageManager.getInstance().setDownloadListener(fragment);
		CloudReco.getInstance(RecoARFragment.hsarToolkit).setRecoListener(fragment);
		OnDistinguish.getInstance().setOnRecognizeListener(new OnRecognizeListener() {
			public void onRecoSuccess(RecoData recoData) {
				// Only the first resource's data is recorded, for example the JSON text that
				// cloudHit expects.
				events.add("success " + recoData.getResourceList().get(0).getResource_data());
			}

			public void onRecoFail(int errorCode) {
				events.add("fail " + errorCode);
			}
		});
		OnDistinguish.getInstance().setOnPreFectchListener(new OnPreFectchListener() {
			public void preFectchSuccess() {
				events.add("prefetched");
			}

			public void preFectchFaild() {
				events.add("prefetch failed");
			}
		});
	}

	/** Runs the main looper until done or about timeout / 20 seconds. */
	static void await(BooleanSupplier done, int timeout) throws InterruptedException {
		// Each round sleeps 50 ms, so a timeout of 200 waits about 10 s. It never fails by itself;
		// the assertions after it do. The last idle runs callbacks posted after the final check.
		for (int i = 0; i < timeout && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Formats each row that select returns for clearScore as id=score, such as poster1=50, in
	 * table order.
	 */
	static List<String> scores(int clearScore) {
		List<String> ids = new ArrayList<String>();
		for (Score s : HiSceneOauth.getInstance().getScoreTable().select(clearScore))
			ids.add(s.getImageId() + "=" + s.getScore());
		return ids;
	}

	@Test
	public void cloudHitWritesResultDownloadsPackageScoresAndReportsSuccess() throws Exception {
		CloudReco.getInstance(null).recognize(Files.readAllBytes(Paths.get("stubs/local/arcloud/targets/poster1.jpg")));
		// Waits on the score row rather than on the event, so the download the hit started has
		// also been handled.
		await(() -> !scores(0).isEmpty(), 200);

		assertEquals("[success {\"source\":\"yaopai\",\"content\":\"1\"}]", events.toString());
		assertTrue(FileUtils2.readFile(AppPaths.getJsonPath("poster1")).contains("\"target_id\":\"1001\""));
		assertTrue(new File(AppPaths.getImagePath("poster1")).length() > 0);
		// The key file written for the target begins with HSKEY.
		assertTrue(FileUtils2.readFile(AppPaths.getKeyPath("poster1")).startsWith("HSKEY"));
		assertEquals("[poster1=50]", scores(0).toString());
		assertEquals(AR_STATE.CLOUDRECOFINISH, fragment.state);
	}

	@Test
	public void prefetchWithSyncDeletesUnlistedAndFetchesMissing() throws Exception {
		// Seeds a complete set for "old", which the prefetch list does not name, and only an image
		// for poster2.
		for (String path : new String[] { AppPaths.getImagePath("old"), AppPaths.getKeyPath("old"), AppPaths.getJsonPath("old"),
				AppPaths.getImagePath("poster2") })
			FileUtils2.writeFile(path, "x");

		RecoARFragment.sysResByKeys();
		await(() -> !events.isEmpty(), 200);

		assertEquals("[prefetched]", events.toString());
		assertFalse(new File(AppPaths.getImagePath("old")).exists());
		assertFalse(new File(AppPaths.getKeyPath("old")).exists());
		assertFalse(new File(AppPaths.getJsonPath("old")).exists());
		assertTrue(new File(AppPaths.getKeyPath("poster1")).exists());
		// The existing poster2 image is kept as written, while its missing JSON is fetched.
		assertEquals("x", FileUtils2.readFile(AppPaths.getImagePath("poster2")));
		assertTrue(FileUtils2.readFile(AppPaths.getJsonPath("poster2")).contains("\"content\\\":\\\"2\\\""));
		assertEquals("[poster1=30]", scores(0).toString());
	}

	@Test
	public void packageLackingARequestedIdReportsFailureAndScoresNothing() throws Exception {
		// The ids are comma-separated; one unknown id makes the whole request fail, and poster1
		// gets no score either.
		RecoPackageManager.getInstance().downloadRecoPackage("poster1,nosuch", downLoadPackageType.preFectchDownLoad);
		await(() -> !events.isEmpty(), 200);

		assertEquals("[prefetch failed]", events.toString());
		assertTrue(scores(0).isEmpty());
	}

	@Test
	public void refusedLicenceLeavesNoModelAndPrefetchReportsFailure() throws Exception {
		HiSceneOauth.setOauthModel(null);
		// submitAuth sends the placeholder keys, which the cloud refuses; the loop runs the full
		// 20 rounds, about 1 s, because its condition never holds.
		HiSceneOauth.getInstance().submitAuth();
		await(() -> false, 20);
		assertNull(HiSceneOauth.getOauthModel());

		RecoARFragment.perFetches();
		// Asserted without waiting, so perFetches reports the failure synchronously when there is
		// no model.
		assertEquals("[prefetch failed]", events.toString());
	}

	@Test
	public void clearFileRemovesWhatTheScoreTableMarksAndClearCacheEmptiesAll() throws Exception {
		// Both ids get a 10-byte image, a 10-byte key and a {} JSON. Both are scored 30, and then
		// seen is set to 0.
		for (String id : new String[] { "seen", "unseen" }) {
			FileUtils2.writeFile(AppPaths.getImagePath(id), "0123456789");
			FileUtils2.writeFile(AppPaths.getKeyPath(id), "0123456789");
			FileUtils2.writeFile(AppPaths.getJsonPath(id), "{}");
		}
		FileUtils2.insertScores(new String[] { "seen", "unseen" }, 30);
		FileUtils2.updateScore("seen", 0);

		// The id left at 30 loses its files, while the id at 0 keeps its key and its row.
		assertTrue(RecoARFragment.clearFile());
		assertFalse(new File(AppPaths.getImagePath("unseen")).exists());
		assertFalse(new File(AppPaths.getJsonPath("unseen")).exists());
		assertTrue(new File(AppPaths.getKeyPath("seen")).exists());
		assertEquals("[seen=0]", scores(0).toString());

		// A 5000-character file makes the cache size clearly non-zero; clearCache then removes
		// both the files and every score row.
		FileUtils2.writeFile(AppPaths.recoDirPath + "big", new String(new char[5000]));
		assertEquals(4, RecoARFragment.getCacheSize());
		assertTrue(RecoARFragment.clearCache());
		assertEquals(0, RecoARFragment.getCacheSize());
		assertTrue(scores(0).isEmpty());
	}

	@Test
	public void texturesThatFailToLoadAreNeitherReturnedNorCached() {
		Vector<String> missing = new Vector<String>();
		missing.add(AppPaths.recoDirPath + "missing.png");
		// A second load of the same missing path also returns null, so the failure is not kept in
		// the cache.
		assertNull(TextureCache.loadTexturesByPath(missing));
		assertNull(TextureCache.loadTexturesByPath(missing));
		TextureSource empty = new TextureSource();
		empty.setKey("empty");
		// Empty data with a claimed 2x2 size cannot be made into a texture, so null comes back.
		empty.setData(new byte[0]);
		empty.setWidth(2);
		empty.setHeight(2);
		Vector<TextureSource> sources = new Vector<TextureSource>();
		sources.add(empty);
		assertNull(TextureCache.loadTexturesByImage(sources));
	}

	@Test
	public void setLocationStoresBaiduConvertedCoordinates() throws Exception {
		// Zero is stored first so the wait can notice when the header stops being "0.0".
		HisceneApi.setLatitude(0);
		RecoARFragment.setLocation(116.397, 39.909, 3);
		await(() -> !"0.0".equals(HisceneApi.getHeaderMap().get("lat")), 100);

		// 39.909 is stored as about 39.915 and 116.397 as about 116.4034, within 1e-3.
		assertEquals(39.915, Double.parseDouble(HisceneApi.getHeaderMap().get("lat")), 1e-3);
		assertEquals(116.4034, Double.parseDouble(HisceneApi.getHeaderMap().get("lng")), 1e-3);

		RecoARFragment.setLocation(121.47, 31.23, 5);
		assertEquals("31.23", HisceneApi.getHeaderMap().get("lat"));
		assertEquals("121.47", HisceneApi.getHeaderMap().get("lng"));
	}
}
