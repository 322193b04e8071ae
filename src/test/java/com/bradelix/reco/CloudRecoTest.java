/*
 * Runs two cloud recognitions of the same target-free image against the local cloud stub and
 * checks the failure codes reported through OnDistinguish and the final status. CloudReco reads
 * its recognize URL from the Apis object held by the installed OauthModel. The test changes that
 * URL between the two calls, so each request goes to a different path. Results post to the main
 * looper, so nothing is recorded until the looper is idled.
 */
package com.bradelix.reco;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.bradelix.data.Apis;
import com.bradelix.data.CloudRecoResult;
import com.bradelix.data.OauthModel;
import com.bradelix.data.RecoData;
import com.bradelix.net.HiSceneOauth;
import com.bradelix.out.OnDistinguish;
import com.bradelix.out.OnRecognizeListener;
import com.bradelix.utils.HostSettings;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import local.arcloud.ArCloud;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudRecoTest {

	@Test
	public void missAndNotFoundReportTheirCodes() throws Exception {
		ArCloud.start();
		HiSceneOauth.getInstance().init(RuntimeEnvironment.getApplication(), "YOUR_APP_ID", "YOUR_APP_KEY");
		// Success is recorded as 0 and failure as its error code, so the list shows both outcome
		// and order.
		final List<Integer> codes = new ArrayList<Integer>();
		OnDistinguish.getInstance().setOnRecognizeListener(new OnRecognizeListener() {
			public void onRecoSuccess(RecoData recoData) {
				codes.add(0);
			}

			public void onRecoFail(int errorCode) {
				codes.add(errorCode);
			}
		});
		CloudReco reco = CloudReco.getInstance(null);
		// A no-op listener; the outcomes the test checks arrive only through the OnDistinguish
		// listener above.
		reco.setRecoListener(new CloudReco.OnRecoSuccessListener() {
			public void onRecoSuccess(CloudRecoResult result) {
			}
		});
		// A plain green 240x320 JPEG that contains no target.
		BufferedImage img = new BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.GREEN);
		g.fillRect(0, 0, 240, 320);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", jpeg);
		// The model keeps this same Apis instance, so setting its URL after setOauthModel still
		// changes where the next recognize sends its request.
		Apis apis = new Apis();
		OauthModel model = new OauthModel();
		model.setApis(apis);
		HiSceneOauth.setOauthModel(model);

		apis.setRecognizeUrl(HostSettings.url("http://ar-cloud.example/v1/reco"));
		reco.recognize(jpeg.toByteArray());
		apis.setRecognizeUrl(HostSettings.url("http://ar-cloud.example/v1/recognise"));
		reco.recognize(jpeg.toByteArray());
		// Runs the callbacks the two recognitions posted; without this the list would still be
		// empty.
		shadowOf(Looper.getMainLooper()).idle();

		// The first call yields -1 and the second yields -6, in call order.
		assertEquals("[-1, -6]", codes.toString());
		assertEquals(2, reco.getStatus());
	}
}
