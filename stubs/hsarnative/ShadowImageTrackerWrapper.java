package hsarnative;

import HSAR.Features;
import HSAR.ImageTrackerWrapper;
import HSAR.TrackerResult;

import android.opengl.GLES20;

import com.bradelix.texture.TextureHandle;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.opencv.android.OpenCVLoader;
import org.opencv.calib3d.Calib3d;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.DMatch;
import org.opencv.core.KeyPoint;
import org.opencv.core.Mat;
import org.opencv.core.MatOfDMatch;
import org.opencv.core.MatOfKeyPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.features2d.BFMatcher;
import org.opencv.features2d.ORB;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for the native image tracker library (libcore_sdk) behind HSAR.ImageTrackerWrapper, as
 * a Robolectric shadow named in robolectric.properties. Targets are the "<id>.jpg" images (with
 * their ".jpg.key") in the MobileAR/IndexImages folders under the root given to initImageTracker.
 * A camera frame's gray plane is matched against each target with OpenCV (ORB features and a
 * homography); a target seen in the frame is reported with its pose in the camera, so recognition
 * follows from the input. Textures are loaded with GLES20.
 */
@Implements(ImageTrackerWrapper.class)
public class ShadowImageTrackerWrapper {
	static {
		OpenCVLoader.initDebug();
	}

	private static final String VERSION = "ver: 1.2.0, built-time: Dec 23 2014 11:25:08, desciption:More stable tracking with Optical+Model combination";
	private static final String[] GROUP_DIRS = { "temp", "user_", "public" };
	private static final float NEAR = 50f, FAR = 10000f;

	@RealObject
	private ImageTrackerWrapper realTracker;

	private static class Target {
		int group, width, height;
		KeyPoint[] keyPoints;
		Mat descriptors = new Mat();
	}

	private final Map<String, Target> targets = new LinkedHashMap<String, Target>();
	private Set<String> specified;
	private String root, userID;
	private int frameWidth, frameHeight;
	private Mat lastGray;
	private final ORB orb = ORB.create(500);
	private final BFMatcher matcher = BFMatcher.create(Core.NORM_HAMMING, false);

	@Implementation
	protected String getVersion() {
		return VERSION;
	}

	@Implementation
	protected boolean initImageTracker(String jpegPath, String userID, int frameWidth, int frameHeight, int screenWidth, int screenHeight) {
		this.root = jpegPath;
		this.userID = userID;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		specified = null;
		lastGray = null;
		for (int group = 0; group < GROUP_DIRS.length; group++) {
			loadTargetsFromDir("", group);
		}
		return true;
	}

	/**
	 * The camera's projection for the frame, OpenGL style (column-major, camera looking along +z):
	 * a focal length of frameWidth pixels with the principal point at the frame's centre.
	 */
	@Implementation
	protected float[] onSurfaceChanged(int width, int height, int screenWidth, int screenHeight) {
		float focal = width;
		float[] p = new float[16];
		p[0] = 2f * focal / width;
		p[5] = -2f * focal / height;
		p[10] = (FAR + NEAR) / (FAR - NEAR);
		p[11] = 1f;
		p[14] = -2f * FAR * NEAR / (FAR - NEAR);
		return p;
	}

	@Implementation
	protected synchronized boolean loadTargetsFromDir(String crKey, int groupType) {
		unloadTargetsFromDir(crKey, groupType);
		if (root == null) {
			return false;
		}
		String group = GROUP_DIRS[groupType] + (groupType == ImageTrackerWrapper.GROUP_TYPE_PRIVATE ? userID : "");
		File[] files = new File(root + File.separator + group + File.separator + "MobileAR" + File.separator + "IndexImages").listFiles();
		if (files == null) {
			return false;
		}
		for (File file : files) {
			if (file.getName().endsWith(".jpg") && new File(file.getPath() + ".key").exists()) {
				Mat image = Imgcodecs.imread(file.getPath(), Imgcodecs.IMREAD_GRAYSCALE);
				if (image.empty()) {
					continue;
				}
				Target target = new Target();
				target.group = groupType;
				target.width = image.cols();
				target.height = image.rows();
				MatOfKeyPoint keyPoints = new MatOfKeyPoint();
				orb.detectAndCompute(image, new Mat(), keyPoints, target.descriptors);
				target.keyPoints = keyPoints.toArray();
				targets.put(file.getName(), target);
			}
		}
		return true;
	}

	@Implementation
	protected boolean updateTargetsFromDir(String crKey, int groupType) {
		return loadTargetsFromDir(crKey, groupType);
	}

	@Implementation
	protected synchronized boolean unloadTargetsFromDir(String crKey, int groupType) {
		targets.values().removeIf(t -> t.group == groupType);
		return true;
	}

	/**
	 * Ids come as "@hiscene_<targetID>"; null tracks every loaded target again.
	 */
	@Implementation
	protected boolean specifyTargetIDs(String[] targetIDs) {
		if (targetIDs == null) {
			specified = null;
			return true;
		}
		specified = new HashSet<String>();
		for (String id : targetIDs) {
			specified.add(id.replaceFirst("^@hiscene_", ""));
		}
		return true;
	}

	@Implementation
	protected int detectMotion(long yuvAddr, long rgbaAddr, long grayAddr) {
		Mat small = new Mat();
		Imgproc.resize(realTracker.mGraySubmat, small, new Size(80, 60), 0, 0, Imgproc.INTER_AREA);
		Mat last = lastGray;
		lastGray = small;
		if (last == null) {
			return ImageTrackerWrapper.MOTION_STATE_UNDETERMINED;
		}
		Mat diff = new Mat();
		Core.absdiff(small, last, diff);
		return Core.mean(diff).val[0] < 4 ? ImageTrackerWrapper.MOTION_STATE_STATIC : ImageTrackerWrapper.MOTION_STATE_MOVING;
	}

	@Implementation
	protected void resetMotionDetector() {
		lastGray = null;
	}

	/**
	 * Fills one result per target found in the frame's gray plane and returns their number. The
	 * pose is row-major 3x4 in camera coordinates, in the target's pixel units with its origin at
	 * the target's centre, x right, y up and z towards the viewer.
	 */
	@Implementation
	protected synchronized int processCameraFrameWithYUV(long yuvAddr, long rgbaAddr, long grayAddr, TrackerResult[] trackerResult, int screenIndex, int groupIndex, int needVideoFrameCopy, Features features) {
		Mat gray = realTracker.mGraySubmat;
		MatOfKeyPoint frameKeyPoints = new MatOfKeyPoint();
		Mat frameDescriptors = new Mat();
		orb.detectAndCompute(gray, new Mat(), frameKeyPoints, frameDescriptors);
		KeyPoint[] frameKp = frameKeyPoints.toArray();
		int found = 0;
		for (Map.Entry<String, Target> entry : targets.entrySet()) {
			Target target = entry.getValue();
			if (found == trackerResult.length || (specified != null && !specified.contains(entry.getKey()))
					|| target.descriptors.empty() || frameDescriptors.empty()) {
				continue;
			}
			List<MatOfDMatch> knn = new ArrayList<MatOfDMatch>();
			matcher.knnMatch(target.descriptors, frameDescriptors, knn, 2);
			List<Point> from = new ArrayList<Point>(), to = new ArrayList<Point>();
			for (MatOfDMatch m : knn) {
				DMatch[] d = m.toArray();
				if (d.length == 2 && d[0].distance < 0.75f * d[1].distance) {
					from.add(target.keyPoints[d[0].queryIdx].pt);
					to.add(frameKp[d[0].trainIdx].pt);
				}
			}
			if (from.size() < 15) {
				continue;
			}
			Mat inliers = new Mat();
			Mat h = Calib3d.findHomography(new MatOfPoint2f(from.toArray(new Point[0])), new MatOfPoint2f(to.toArray(new Point[0])), Calib3d.RANSAC, 3, inliers);
			if (h.empty() || Core.countNonZero(inliers) < 15) {
				continue;
			}
			// Where the target's centre and a point one pixel right of it land in the frame.
			MatOfPoint2f seen = new MatOfPoint2f();
			Core.perspectiveTransform(new MatOfPoint2f(new Point(target.width / 2.0, target.height / 2.0),
					new Point(target.width / 2.0 + 1, target.height / 2.0)), seen, h);
			Point[] p = seen.toArray();
			double dx = p[1].x - p[0].x, dy = p[1].y - p[0].y, scale = Math.hypot(dx, dy);
			float focal = frameWidth;
			float z = (float) (focal / scale);
			float x = (float) (p[0].x - frameWidth / 2.0) * z / focal;
			float y = (float) (p[0].y - frameHeight / 2.0) * z / focal;
			// Columns: target x along the seen x direction, target y = z cross x, target z to the camera.
			float cx = (float) (dx / scale), cy = (float) (dy / scale);
			TrackerResult r = trackerResult[found++];
			r.targetID = entry.getKey();
			r.targetName = entry.getKey().replace(".jpg", "");
			r.targetGroup = GROUP_DIRS[target.group];
			r.targetType = TrackerResult.IMAGE_TARGET_RESULT;
			r.targetWidth = target.width;
			r.targetHeight = target.height;
			r.pose = new float[] { cx, cy, 0, x, cy, -cx, 0, y, 0, 0, -1, z, 0, 0, 0, 1 };
		}
		return found;
	}

	@Implementation
	protected boolean loadTextureByFilePath(String texturePath, TextureHandle textureHandle) {
		Mat image = Imgcodecs.imread(texturePath, Imgcodecs.IMREAD_UNCHANGED);
		if (image.empty()) {
			return false;
		}
		Imgproc.cvtColor(image, image, image.channels() == 4 ? Imgproc.COLOR_BGRA2RGBA : image.channels() == 3 ? Imgproc.COLOR_BGR2RGBA : Imgproc.COLOR_GRAY2RGBA);
		byte[] rgba = new byte[(int) (image.total() * 4)];
		image.get(0, 0, rgba);
		return loadTextureByImageData(rgba, image.cols(), image.rows(), ImageTrackerWrapper.IMAGE_DATA_TYPE_RGBA, textureHandle);
	}

	@Implementation
	protected boolean loadTextureByImageData(byte[] imageData, int imageWidth, int imageHeight, int imageDataType, TextureHandle textureHandle) {
		if (imageData == null || imageData.length < imageWidth * imageHeight * 4) {
			return false;
		}
		int[] ids = new int[1];
		GLES20.glGenTextures(1, ids, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, imageWidth, imageHeight, 0, GLES20.GL_RGBA,
				GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(imageData));
		textureHandle.textureId = ids[0];
		textureHandle.width = imageWidth;
		textureHandle.height = imageHeight;
		return true;
	}

	@Implementation
	protected boolean unloadTextureByNativeTextureID(int nativeTextureID) {
		GLES20.glDeleteTextures(1, new int[] { nativeTextureID }, 0);
		return true;
	}
}
