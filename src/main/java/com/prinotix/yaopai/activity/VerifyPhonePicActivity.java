package com.prinotix.yaopai.activity;

/**
 * Mobile verification opened from the profile editor; VerifyMobileNum returns RESULT_OK to it.
 */
public class VerifyPhonePicActivity extends VerifyMobileNum {
}
