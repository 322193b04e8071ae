/*
 * Base render unit for one tracked target. It holds a list of sub-views, builds a model-view
 * matrix each frame from the tracker pose plus the widget's own pose, and passes that matrix to
 * the sub-views as their parent. The call order is onCreate, then render: the first rendered frame
 * only initialises, and later frames draw. onDetected and onDisappear start an eased transition.
 * The onTouch methods route one touch sequence to a single sub-view. onDestroy tears everything
 * down and nulls the lists and pose, so the widget cannot be reused.
 */
package com.bradelix.arwidget;

import HSAR.STATUS;
import HSAR.TrackableResult;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.opengl.Matrix;
import android.view.View;

import com.bradelix.arpose.AnimationTrack;
import com.bradelix.arpose.PoseState;
import com.bradelix.arview.ARBackgroundQuad;
import com.bradelix.arview.ARViewWidget;
import com.bradelix.data.CloudRecoResult;
import com.bradelix.math.Matrix3;
import com.bradelix.math.Quaternion;
import com.bradelix.math.Vector3;
import com.bradelix.texture.RecoARFragment;
import com.bradelix.utils.AppPaths;
import com.bradelix.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/*
 * ARWidget类
 *
 * 用于展示OpenGL世界中的一个物体，是一个渲染单元，
 * 渲染时会依次渲染其子渲染对象（ARViewWidget），
 * 并负责跟踪丢失/发现时的动画以及触摸事件的分发
 */

public abstract class ARWidget {

    public boolean isEditor;//标识当前widget是否处于编辑状态
    /*----------------------数据--------------------*/
    /**
     * 音频文件路径，非空时在初始化渲染后播放
     */
    public String audioPath;

    /**
     * MV矩阵在渲染子对象前计算
     * 并作为父矩阵传递给子对象
     */
    public float[] mModelViewMatrix;

    /**
     * Created in onCreate only when bIsTargetBorderOn is set. render draws it with the raw tracker
     * pose and the widget translation, but without the widget's rotation or scale.
     */
    protected ARBackgroundQuad arTargetBorder;

    public boolean bIsTargetBorderOn;//是否显示目标边框


    /**
     * 存储射线与纹理平面的相交点
     */
    public float[] intersectionPoint = new float[2];

    public float[] originalPoint = new float[2];


    //子视图的配置项
    public List<AnimationTrack> arViewItems;

    /**
     * Drawn in insertion order. It is also the index space used by touchIndex. onDestroy sets it
     * to null, so nothing may be added after destruction.
     */
    public List<ARViewWidget> mSubARViews;


    /**
     * initValue runs before pose is created. pose must exist before the first render, because that
     * frame scales it by the target size.
     */
    public ARWidget() {

        mModelViewMatrix = new float[16];
        mSubARViews = new ArrayList<>();
        initValue();
        pose = new PoseState();

    }

    protected void initValue() {

        // The flag is copied once at construction, so later changes to
        // RecoARFragment.showVideoBackground do not affect widgets that already exist.
        bIsTargetBorderOn = RecoARFragment.showVideoBackground;
        bIsInitialed = false;
        isDeletable = false;
        isVisable = true;


        bIsInAnimation = false;
        bIsAnimationOn = true;
        bIsDisappear = false;
        subViewLoadState = 0;
    }

    /*------------------------关键函数-------------------------*/

    /**
     * 生命周期回调，由子类实现
     */
    public abstract void onWidgetCreate();

    public abstract void onWidgetDetected();

    public abstract void onWidgetDisappear();

    public abstract void onWidgetDestroy();

    /**
     * 是否已完成渲染初始化
     */
    protected boolean bIsInitialed;

    /**
     * Initialises every current sub-view and, when enabled, the border. The border must already
     * exist, which onCreate ensures whenever the flag is on. render calls this on the first frame
     * after creation.
     */
    public void initRendering() {
        for (ARViewWidget w : mSubARViews) {
            w.initRendering();
        }
        if (bIsTargetBorderOn)
            arTargetBorder.initRendering();
        bIsInitialed = true;
    }

    /**
     * 手势旋转与缩放，默认不处理
     */
    public void gestureRotateAndScale(float angle, float scale) {
    }


    /*---------------状态转移任务回调函数-----------------------*/
    //检测到，这里启动动画

    public void onDetected() {
        // The subclass hook runs first, then the external listener. Setting bIsInAnimation makes
        // calculateModelViewMatrix ease from the last drawn pose to the newly detected one.
        onWidgetDetected();
        if (mOnWidgetEventListener != null) {
            mOnWidgetEventListener.onWidgetDetected(this);
        }
        bIsInAnimation = true;
        bIsDisappear = false;
    }
    //跟踪丢失

    public void onDisappear() {
        onWidgetDisappear();
        if (mOnWidgetEventListener != null) {
            mOnWidgetEventListener.onWidgetDisappear(this);
        }
        bIsInAnimation = true;
        // bIsDisappear makes the next animated frames ease toward a default pose sized to the
        // target, instead of the widget's configured pose.
        bIsDisappear = true;
    }

    /**
     * The subclass adds its sub-views first. The border is created only when enabled. render draws
     * nothing until bIsCreated is set at the end.
     */
    public void onCreate() {
        onWidgetCreate();
        if (bIsTargetBorderOn)
            arTargetBorder = new ARBackgroundQuad();
        {
            if (mOnWidgetEventListener != null) {
                mOnWidgetEventListener.onWidgetCreate(this);
            }
        }

        bIsCreated = true;
    }


    /**
     * The listener hears about destruction before the sub-views are torn down. The subclass hook
     * runs last, after mSubARViews, pose and result are null, so onWidgetDestroy must not touch
     * them.
     */
    public void onDestroy() {
        if (mOnWidgetEventListener != null) {
            mOnWidgetEventListener.onWidgetDestroy(this);
        }

        for (ARViewWidget w : mSubARViews) {
            w.destroy();
        }

        // The audio player started on the first frame is stopped and released here, and only here.
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        mSubARViews.clear();
        mSubARViews = null;
        arViewItems = null;
        result = null;
        pose = null;
        bIsCreated = false;

        onWidgetDestroy();
    }

    /*-------------------CALL BACK-------------------------*/

    public interface OnWidgetEventListener {
        public void onWidgetCreate(ARWidget w);

        public void onWidgetDetected(ARWidget w);

        public void onWidgetDisappear(ARWidget w);

        public void onWidgetClick(ARViewWidget w);

        public void onWidgetLoaded(ARWidget w);

        public void onWidgetDestroy(ARWidget w);
    }

    public OnWidgetEventListener mOnWidgetEventListener = null;

    public void setWidgetEventListener(OnWidgetEventListener l) {
        mOnWidgetEventListener = l;
    }

    /*--------------------数据-----------------------*/
    //是否已经创建该对象标志

    protected boolean bIsCreated = false;
    //资源根路径

    public String root = AppPaths.themeDir;

    public CloudRecoResult cloudRecoResult;
    public TrackableResult result;
    public PoseState pPose;

    /*是否允许动画效果*/
    protected boolean bIsAnimationOn;

    /*当前是否正在动画中*/
    private boolean bIsInAnimation;
    /*是否处于跟踪丢失状态*/
    protected boolean bIsDisappear;

    /**
     * Created on the first rendered frame only when audioPath is non-empty.
     */
    private MediaPlayer mMediaPlayer = null;

    public CloudRecoResult getCloudRecoResult() {
        return cloudRecoResult;
    }

    public void setCloudRecoResult(CloudRecoResult cloudRecoResult) {
        this.cloudRecoResult = cloudRecoResult;
    }

    public boolean isbIsCreated() {
        return bIsCreated;
    }

    public void setbIsCreated(boolean created) {
        bIsCreated = created;
    }

    public boolean isbIsInAnimation() {
        return bIsInAnimation;
    }

    public void setbIsInAnimation(boolean inAnimation) {
        bIsInAnimation = inAnimation;
    }

    public boolean isDisappear() {
        return bIsDisappear;
    }

    private boolean isDeletable;//是否可以删除，即是否结束

    public boolean isDeletable() {
        return isDeletable;
    }

    public void setDeletable(boolean isDeletable) {
        this.isDeletable = isDeletable;
    }


    private boolean isVisable;//是否可见

    public boolean isVisable() {
        return isVisable;
    }

    public void setVisable(boolean isVisable) {
        this.isVisable = isVisable;
    }

    /*-------------------动画辅助函数-----------------------*/

    public PoseState pose;

    public void updateTrackableResult(TrackableResult tResult) {
        result = tResult;
    }

    /**
     * The last interpolated rotation and translation. preQuaternion stays null until the first
     * animated frame, which only records the pose and returns it unchanged.
     */
    Quaternion preQuaternion = null;
    Quaternion nowQuaternion = null;
    Vector3 preVector3f = null;
    Vector3 nowVector3f = null;
    //旋转（四元数）与平移的动画插值函数

    private float[] animationSlerp(float[] poseMatrix) {
        // Reads the rotation from elements 0–2, 4–6 and 8–10 and the translation from 12–14 of a
        // column-major 4x4 matrix, then moves both a fraction animationWeight toward the new pose
        // and keeps the result as the next start. Example with weight 0.3: starting z values 100
        // and 200 give 130, then 151, then 165.7. The gap shrinks by 0.7 each frame (100, 70, 49,
        // … 11.76, 8.24), so animation stops on the eighth animated frame.
        float[] mMatrix = poseMatrix;
        if (null == preQuaternion) {
            preQuaternion = Quaternion.fromMatrixElements(mMatrix[0], mMatrix[1], mMatrix[2], mMatrix[4], mMatrix[5], mMatrix[6], mMatrix[8], mMatrix[9], mMatrix[10]);
            preVector3f = new Vector3(mMatrix[12], mMatrix[13], mMatrix[14]);
        } else {
            nowQuaternion = Quaternion.fromMatrixElements(mMatrix[0], mMatrix[1], mMatrix[2], mMatrix[4], mMatrix[5], mMatrix[6], mMatrix[8], mMatrix[9], mMatrix[10]);
            nowVector3f = new Vector3(mMatrix[12], mMatrix[13], mMatrix[14]);
            Quaternion res = Quaternion.interpolate(preQuaternion, nowQuaternion, animationWeight);
            Vector3 resVector3f = new Vector3(
                    preVector3f.x * (1 - animationWeight) + nowVector3f.x * animationWeight,
                    preVector3f.y * (1 - animationWeight) + nowVector3f.y * animationWeight,
                    preVector3f.z * (1 - animationWeight) + nowVector3f.z * animationWeight);
            // Only the z gap is checked, so an offset in x, y or rotation alone does not keep the
            // animation running.
            if (Math.abs(preVector3f.z - nowVector3f.z) < stopAnimationDistance)
                bIsInAnimation = false;
            Matrix3 mat3 = res.toMatrix();
            mMatrix = new float[16];
            mMatrix[0] = mat3.get(0, 0);
            mMatrix[1] = mat3.get(0, 1);
            mMatrix[2] = mat3.get(0, 2);
            mMatrix[4] = mat3.get(1, 0);
            mMatrix[5] = mat3.get(1, 1);
            mMatrix[6] = mat3.get(1, 2);
            mMatrix[8] = mat3.get(2, 0);
            mMatrix[9] = mat3.get(2, 1);
            mMatrix[10] = mat3.get(2, 2);
            // A fresh array leaves elements 3, 7 and 11 at zero, which is the bottom row an affine
            // matrix needs.
            mMatrix[15] = 1f;
            mMatrix[12] = resVector3f.x;
            mMatrix[13] = resVector3f.y;
            mMatrix[14] = resVector3f.z;
            preQuaternion = res;
            preVector3f = resVector3f;
        }
        return mMatrix;
    }

    /**
     * The same weight drives both the matrix slerp and the PoseState interpolation, so the two
     * ease at the same rate.
     */
    float animationWeight = 0.3f;
    float stopAnimationDistance = 10F;

    /**
     * Sets bIsDisappear from the tracker status every frame, then starts mModelViewMatrix from the
     * tracked matrix and applies the widget pose as a translate, a rotate about z, then a scale.
     * When tracking is lost, the widget pose is replaced by a default PoseState with its scale
     * multiplied by half the target width, keeping corners and texture coordinates. pPose always
     * ends up holding the pose just applied, and the next animated frame eases from it.
     */
    private void calculateModelViewMatrix(float[] mMatrix) {

        if (result.mStatus == STATUS.DISAPPEAR) bIsDisappear = true;
        else bIsDisappear = false;

        // Animation needs a previous pose. pPose is still null on the first drawn frame, so that
        // frame always takes the direct branch.
        if (bIsInAnimation && bIsAnimationOn && null != pPose) {

            mModelViewMatrix = animationSlerp(mMatrix.clone()).clone();

            PoseState cPose;
            if (!bIsDisappear) {
                cPose = PoseState.interpolate(pPose, pose, animationWeight);
            } else {
                PoseState tPose = new PoseState();
                // Example: for a target 200 wide, the default scale is multiplied by 100, the same
                // factor render applies to the configured pose on the first frame.
                tPose.scale *= result.targetSize[0] / 2f;
                tPose.corners = pose.corners;
                tPose.texCoords = pose.texCoords;
                cPose = PoseState.interpolate(pPose, tPose, animationWeight);
            }

            Matrix.translateM(mModelViewMatrix, 0, cPose.posX, cPose.posY, cPose.posZ);
            Matrix.rotateM(mModelViewMatrix, 0, cPose.rotation, 0, 0, 1);
            Matrix.scaleM(mModelViewMatrix, 0, cPose.scale, cPose.scale, cPose.scale);
            pPose = cPose;

        } else {
            mModelViewMatrix = mMatrix.clone();
            if (!bIsDisappear) {
                Matrix.translateM(mModelViewMatrix, 0, pose.posX, pose.posY, pose.posZ);
                Matrix.rotateM(mModelViewMatrix, 0, pose.rotation, 0, 0, 1);
                Matrix.scaleM(mModelViewMatrix, 0, pose.scale, pose.scale, pose.scale);
                pPose = pose;

            } else {
                PoseState tPose = new PoseState();
                tPose.scale *= result.targetSize[0] / 2f;
                tPose.corners = pose.corners;
                tPose.texCoords = pose.texCoords;
                Matrix.translateM(mModelViewMatrix, 0, tPose.posX, tPose.posY, tPose.posZ);
                Matrix.rotateM(mModelViewMatrix, 0, tPose.rotation, 0, 0, 1);
                Matrix.scaleM(mModelViewMatrix, 0, tPose.scale, tPose.scale, tPose.scale);
                pPose = tPose;
            }

        }

    }

    /**
     * The first frame after creation draws nothing. It initialises rendering, converts pose from
     * fractions of the target size into target units, and starts the optional audio. Later frames
     * build the matrix, draw or initialise each sub-view, report loading once, and draw the
     * border.
     */
    public void render(GL10 gl) {
        if (!bIsCreated)
            return;
        /**
         * 判断当前场景信息是否初始化，如果尚未初始化，则需要进行当前初始化
         */
        if (!bIsInitialed) {
            initRendering();
            //amplification factor
            pose.posX *= result.targetSize[0];
            pose.posY *= result.targetSize[1];
            pose.scale *= result.targetSize[0] / 2f;
            // A failure to open or start the audio is only printed, and the widget carries on
            // without sound.
            try {
                if (audioPath != null && !audioPath.equals("")) {
                    mMediaPlayer = new MediaPlayer();
                    mMediaPlayer.setDataSource(audioPath);
                    mMediaPlayer.prepare();
                    mMediaPlayer.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            //渲染前准备
            float[] poseMatrix = result.mTrackablePose.clone();
            calculateModelViewMatrix(poseMatrix);

            // State 2 means loading was already reported and is not reset here. Otherwise each
            // frame starts at 1, and a sub-view that is no longer initialised after its render
            // drops it back to 0.
            if (2 != subViewLoadState) {
                subViewLoadState = 1;
            }
            for (ARViewWidget w : mSubARViews) {
                // Every sub-view receives the same array reference for this frame's matrix.
                w.parentModelViewMatrix = mModelViewMatrix;
                // A sub-view that is not initialised is initialised instead of drawn this frame,
                // including ones added after the first frame.
                if (!w.bIsInitialed) {
                    w.initRendering();
                } else {
                    w.render(gl);
                    if (!w.bIsInitialed) {
                        subViewLoadState = 0;
                    }
                }
            }

            // onWidgetLoaded fires on the first frame that ends in state 1. State 2 stops it from
            // firing again unless a later frame resets the state to 0.
            if (1 == subViewLoadState) {
                if (mOnWidgetEventListener != null) {
                    mOnWidgetEventListener.onWidgetLoaded(this);
                }
                subViewLoadState = 2;
            }

            if (bIsTargetBorderOn) {
                // The border follows the raw tracked matrix, so animation never affects it. It is
                // scaled to half the target width and height, matching a unit quad to the target's
                // extent.
                float[] modelview = poseMatrix.clone();
                Matrix.translateM(modelview, 0, pose.posX, pose.posY, pose.posZ);
                Matrix.scaleM(modelview, 0, result.targetSize[0] / 2f, result.targetSize[1] / 2f, 1);
                arTargetBorder.parentModelViewMatrix = modelview;
                arTargetBorder.render(gl);
            }

        }
    }

    /**
     * Undoes the first-frame scaling so the returned pose is in fractions of the target size
     * again. Example: posX 100 on a 400-wide target gives 0.25. The z position, alpha, rotation
     * and offsets are copied unchanged. Corners and texture coordinates are not copied.
     */
    public PoseState getARStateCopy() {
        PoseState arPoseState = new PoseState();
        arPoseState.posX = pose.posX / result.targetSize[0];
        arPoseState.posY = pose.posY / result.targetSize[1];
        arPoseState.posZ = pose.posZ;
        arPoseState.alpha = pose.alpha;
        arPoseState.rotation = pose.rotation;
        arPoseState.offsetX = pose.offsetX;
        arPoseState.offsetY = pose.offsetY;
        arPoseState.offsetZ = pose.offsetZ;
        arPoseState.scale = pose.scale / (result.targetSize[0] / 2f);
        return arPoseState;
    }


    /*子对象加载状态：0 未全部加载，1 本帧全部加载完成，2 已通知加载完成*/
    protected int subViewLoadState;


    /*---------------------------------以下为一些工具类函数------------------------------------*/

    public Bitmap getArBitmap(Context context, View view, float width, float height) {
        return ImageUtil.getArBitmap(context, view, width, height);
    }


    /**
     * Sets the back link to this widget. A sub-view added after the first frame is initialised by
     * render on the next frame.
     */
    public void addSubARView(ARViewWidget subView) {
        mSubARViews.add(subView);
        subView.parent = this;
    }

    /**
     * The field is static, so all widgets share it and only one touch sequence is tracked at a
     * time. A value of −1 means no sub-view owns the current touch.
     */
    static int touchIndex = -1;


    /**
     * 点击事件最多只交给一个子视图处理，即包含触摸点且z值最大的那个子视图
     */

    public void onTouchBegin() {
        // Among sub-views containing intersectionPoint, the one with the greatest state.posZ wins,
        // and ties keep the earlier index. Example: hits at index 0 with posZ 0 and index 2 with
        // posZ 1 select index 2. If nothing is hit, no sub-view is notified.
        int index = 0;
        for (ARViewWidget w : mSubARViews) {
            if (w.isPointInside(intersectionPoint[0], intersectionPoint[1])) {
                if (touchIndex == -1)
                    touchIndex = index;
                else {
                    if (w.state.posZ > mSubARViews.get(touchIndex).state.posZ)
                        touchIndex = index;
                }
            }
            index++;
        }
        if (touchIndex != -1)
            mSubARViews.get(touchIndex).onTouchBegin(intersectionPoint[0], intersectionPoint[1]);
    }

    /**
     * Move and end go to the sub-view chosen at begin, even if the point has left it. End clears
     * the choice.
     */
    public void onTouchMove() {
        if (touchIndex != -1)
            mSubARViews.get(touchIndex).onTouchMove(intersectionPoint[0], intersectionPoint[1]);
    }

    public void onTouchEnd() {
        if (touchIndex != -1) {
            mSubARViews.get(touchIndex).onTouchEnd(intersectionPoint[0], intersectionPoint[1]);
            touchIndex = -1;
        }
    }

    /**
     * The default does nothing. Subclasses that need a Context override it and expect it before
     * onWidgetCreate.
     */
    public void init(Context context) {
    }


}
