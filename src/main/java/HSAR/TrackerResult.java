package HSAR;

/**
 *HSAR识别的效果模板类，用户可以从 TrackerResult得到图片或是二维码的 相关信息。
 */

public class TrackerResult {
	/**
	 * State matches results to stored entries by this ID and uses it as the map key. State reads
	 * the first 12 pose values as a row-major 3x4.
	 */
	public String targetID;
	/**
	 * 识别到的目标（Target）的名字
	 */
	public String targetName;
	/**
	 * 目标（图片）的宽度
	 */
	public int targetWidth;
	/**
	 * 目标（图片）的高度
	 */
	public int targetHeight;
	/**
	 * 识别的图片或是二维码所在的分组信息
	 */
	public String targetGroup;
	/**
	 * 目标类型，如图片，二维码，条形码等
	 */
	public int targetType;
	
	/**
	 * 对目标（图片）的位姿的矩阵表示
	 */
	public float[] pose = new float[16];
	/** Represents the unknown tracker result type */
	public static final int UNKNOWN_TYPE = 0;
	/** Represents the tdcode tracker result type */
	public static final int TDCODE_TARGET_RESULT = 1;
	/** Represents the barcode tracker result type */
	public static final int BARCODE_TARGET_RESULT = 2;
	/** Represents the image tracker result type */
	public static final int IMAGE_TARGET_RESULT = 3;
	
	/**
	 * 
	 *获取识别图片或是二维码的组信息。
	 */
	public String getTargetGroup() {
		return targetGroup;
	}
	/**
	 * 
	 *获取识别到的目标（Target）的高度
	 */
	public int getTargetHeight() {
		return targetHeight;
	}
	/**
	 * 
	 *获取识别到的目标（Target）的ID
	 */
	public String getTargetID() {
		return targetID;
	}
	/**
	 * 
	 *获取识别到的目标（Target）的类型
	 */
	public int getTargetType() {
		return targetType;
	}
	/**
	 * 
	 *获取识别到的目标（Target）的宽度
	 */
	public int getTargetWidth() {
		return targetWidth;
	}
	/**
	 * 
	 *设置目标的组名。
	 */
	public void setTargetGroup(String targetGroup) {
		this.targetGroup = targetGroup;
	}
	/**
	 * 
	 *设置目标的高度。
	 */
	public void setTargetHeight(int targetHeight) {
		// State copies the height into the trackable's targetSize.
		this.targetHeight = targetHeight;
	}
	/**
	 * 
	 *设置目标的ID。
	 */
	public void setTargetID(String targetID) {
		this.targetID = targetID;
	}
	/**
	 * 
	 *设置目标的类型。
	 */
	public void setTargetType(int targetType) {
		this.targetType = targetType;
	}
	/**
	 * 
	 *设置目标的宽度。
	 */
	public void setTargetWidth(int targetWidth) {
		// State copies the width into targetSize, and targetSize[0] sets the depth in
		// setIdentifyPose, so a zero width gives z = 0.
		this.targetWidth = targetWidth;
	}
}
