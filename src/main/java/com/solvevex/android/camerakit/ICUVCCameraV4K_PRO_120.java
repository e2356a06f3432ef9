/*
 * Adapts one UVC document camera model to the shared camera API: fixed capability answers, device
 * reads decoded from reply bytes, and device writes. Each setter checks whether it runs on the
 * thread named "UVC Polling Thread". Off that thread it queues a COMMAND with its argument, and
 * sendCommand maps that pair back to the same setter, which writes to mUVCCamera only when on that
 * thread. Getters read a reply array, pull bits mostly from bytes 2 and 3, and post to the
 * matching LiveData only when the value differs from the one held. GET_CAMERA_STATUS refreshes the
 * observed values, the focus state and the hardware keys, whose presses fan out to
 * mUVCKeyCallbacks.
 */
package com.solvevex.android.camerakit;

import android.hardware.usb.UsbDevice;
import android.util.Log;
import android.util.Pair;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.Arrays;

public class ICUVCCameraV4K_PRO_120 extends ICUVCCamera {

  /**
   * Built from the runtime class, so a subclass logs under its own simple name.
   */
  private final String TAG = getClass().getSimpleName();

  /**
   * Every boolean LiveData starts at FALSE and every integer one at 0, never null, so the getters'
   * "getValue() != null" guards pass and the first differing device reading is posted.
   */
  private final MutableLiveData liveDataLight = new MediatorLiveData(Boolean.FALSE);
  private final MutableLiveData liveDataExposureLock = new MediatorLiveData(Boolean.FALSE);
  private final MutableLiveData liveDataWBLock = new MediatorLiveData(Boolean.FALSE);
  private final MutableLiveData liveDataMF = new MediatorLiveData(Boolean.FALSE);
  private final MutableLiveData liveDataAFC = new MediatorLiveData(Boolean.FALSE);
  private final MutableLiveData liveDataFocusing = new MediatorLiveData(Boolean.FALSE);
  /**
   * A reading equal to the held value is never posted; exposure read as 8 while this holds 0 is
   * posted once, and later reads of 8 post nothing.
   */
  private final MutableLiveData liveDataExposure = new MediatorLiveData(0);
  private final MutableLiveData liveDataWB = new MediatorLiveData(0);
  private final MutableLiveData liveDataFocus = new MediatorLiveData(0);


  public ICUVCCameraV4K_PRO_120(UsbDevice usbDevice) {
    super(usbDevice);
  }

  /**
   * Capability answers are constants for this model: auto focus, exposure, primary light, white
   * balance and manual focus report true; camera switching, high-resolution stills, utility
   * frequency and hardware zoom report false.
   */
  @Override
  public boolean isSupportAutoFocusMode() {
    return true;
  }

  @Override
  public boolean isSupportAutoFocusModeControl() {
    return true;
  }

  @Override
  public boolean isSupportExposureModeControl() {
    return true;
  }

  @Override
  public boolean isSupportExposureMode() {
    return true;
  }

  @Override
  public boolean isSupportPrimaryLight() {
    return true;
  }

  @Override
  public boolean isSupportPrimaryLightControl() {
    return true;
  }

  @Override
  public boolean isSupportSwitchCamera() {
    return false;
  }

  @Override
  public boolean isSupportHighResolutionStillImage() {
    return false;
  }

  @Override
  public boolean isSupportUtilityFrequency() {
    return false;
  }

  @Override
  public boolean isSupportUtilityFrequencyControl() {
    return false;
  }

  @Override
  public boolean isSupportWhiteBalanceMode() {
    return true;
  }

  @Override
  public boolean isSupportWhiteBalanceValue() {
    return true;
  }

  @Override
  public boolean isSupportHardwareZoom() {
    return false;
  }

  @Override
  public boolean isSupportWhiteBalanceModeControl() {
    return true;
  }

  @Override
  public boolean isSupportManualFocusMode() {
    return true;
  }

  /**
   * Returns 1 for every ValueType, matching isSupportHardwareZoom returning false.
   */
  @Override
  public float getHardwareZoom(ValueType valueType) {
    return 1;
  }

  @Override
  protected void sendCommand(Pair<COMMAND, Object> pair) {
    // Numeric payloads are read via toString and Integer.parseInt, so an Integer or a numeric
    // String both work; a non-numeric payload throws NumberFormatException, and any COMMAND
    // without a case here is ignored.
    if (logEnabled) Log.d(TAG, "sendCommand " + pair.first);
    switch ((COMMAND) pair.first) {
      // One status poll runs the observed-value refresh first, then the focus bits, then the
      // hardware-key read.
      case GET_CAMERA_STATUS:
        getKeyStatus();
        getFocusingStatus();
        getHardwareKeyStatus();
        break;
      case SET_KEY_LOCK:
        lockHardwareKey();
        break;
      case SET_EXPOSURE_MODE:
        setExposureMode((ExposureMode) pair.second);
        break;
      case SET_EXPOSURE_VALUE:
        setExposureValue(Integer.parseInt(pair.second.toString()));
        break;
      case SET_MANUAL_FOCUS_MODE:
        setManualFocusMode((ManualFocusMode) pair.second);
        break;
      case SET_AUTO_FOCUS_MODE:
        setAutoFocusMode((AutoFocusMode) pair.second);
        break;

      case SET_MANUAL_FOCUS_VALUE:
        setManualFocusValue(Integer.parseInt(pair.second.toString()));
        break;
      case SET_PRIMARY_LIGHT_STATE:
        setPrimaryLightState((PrimaryLightState) pair.second);
        break;
      case SET_DO_FOCUSING:
        startFocusing();
        break;
      case SET_WHITE_BALANCE_MODE:
        setWhiteBalanceMode((WhiteBalanceMode) pair.second);
        break;
      case SET_WHITE_BALANCE_VALUE:
        setWhiteBalanceValue(Integer.parseInt(pair.second.toString()));
        break;
      // Resolution and image-adjust commands pass through to inherited setters with the payload
      // converted as shown.
      case SET_RESOLUTION:
        setCurrentResolution(pair.second.toString());
        break;
      case SET_BRIGHTNESS:
        setBrightness(Integer.parseInt(pair.second.toString()));
        break;
      case SET_CONTRAST:
        setContrast(Integer.parseInt(pair.second.toString()));
        break;
      case SET_HUE:
        setHue(Integer.parseInt(pair.second.toString()));
        break;
      case SET_SATURATION:
        setSaturation(Integer.parseInt(pair.second.toString()));
        break;
      case SET_SHARPNESS:
        setSharpness(Integer.parseInt(pair.second.toString()));
        break;
      case SET_GAMMA:
        setGamma(Integer.parseInt(pair.second.toString()));
        break;
    }

  }

  @Override
  public void getHardwareKeyStatus() {
    // Key events need both the device and the delegate, so the poll is skipped if either is
    // absent.
    if (mUVCCamera == null || mUVCCameraDelegate == null) {
      return;
    }

    byte[] keyStatus = {};
    // The returned array replaces the empty one passed in, and bytes 2 and 3 are read below, so
    // the reply must hold at least four bytes or indexing throws.
    keyStatus = mUVCCamera.getHardwareKeyStatus(8, 3, keyStatus);
    if (logEnabled) Log.d(TAG, "get HardwareKey result : " + Arrays.toString(keyStatus));
    byte[] keyArray = new byte[]{keyStatus[2], keyStatus[3]};

    // Byte 2 holds AI in bit 1 and Focus in bit 0; byte 3 holds Light in bit 2, ExposurePlus in
    // bit 3 and ExposureMinus in bit 4. The shift can sign-extend a negative byte, but the 0x1
    // mask keeps only the wanted bit. For example, byte 2 = 0x03 means AI and Focus are both
    // pressed, and byte 3 = 0x18 means both exposure keys are pressed.
    boolean isPressAI = (keyArray[0] >> 1 & 0x1) > 0;
    boolean isPressFocus = (keyArray[0] & 0x1) > 0;
    boolean isPressExPlus = (keyArray[1] >> 3 & 0x1) > 0;
    boolean isPressExMinus = (keyArray[1] >> 4 & 0x1) > 0;
    boolean isPressLight = (keyArray[1] >> 2 & 0x1) > 0;

    // Several keys can be reported by one poll, and each pressed key is sent to every registered
    // callback in the order AI, Focus, ExposurePlus, ExposureMinus, Light.
    if (isPressAI) {
      for (UVCKeyCallback callback : mUVCKeyCallbacks) {
        callback.onPressHardwareKey(DocCam.HardwareKey.AI);
      }
      Log.d(TAG, "" + isPressAI);
    }

    if (isPressFocus) {
      for (UVCKeyCallback callback : mUVCKeyCallbacks) {
        callback.onPressHardwareKey(DocCam.HardwareKey.Focus);
      }
      Log.d(TAG, "isPressFocus : " + isPressFocus);
    }

    if (isPressExPlus) {
      for (UVCKeyCallback callback : mUVCKeyCallbacks) {
        callback.onPressHardwareKey(DocCam.HardwareKey.ExposurePlus);
      }
      Log.d(TAG, "isPressExPlus : " + isPressExPlus);
    }

    if (isPressExMinus) {
      for (UVCKeyCallback callback : mUVCKeyCallbacks) {
        callback.onPressHardwareKey(DocCam.HardwareKey.ExposureMinus);
      }
      Log.d(TAG, "isPressExMinus : " + isPressExMinus);
    }

    if (isPressLight) {
      for (UVCKeyCallback callback : mUVCKeyCallbacks) {
        callback.onPressHardwareKey(DocCam.HardwareKey.Light);
      }
      Log.d(TAG, "isPressLight  : " + isPressLight);
    }
  }

  @Override
  protected void getKeyStatus() {
    if (mUVCCamera == null) {
      return;
    }
    if (liveDataExposure.hasActiveObservers()) {
      getExposureValue(ValueType.current);
    }
    if (liveDataLight.hasActiveObservers()) {
      getPrimaryLightState();
    }
    if (liveDataFocus.hasActiveObservers()) {
      getManualFocusValue(ValueType.current);
    }
    if (liveDataWB.hasActiveObservers()) {
      getWhiteBalanceValue(ValueType.current);
    }
    if (liveDataWBLock.hasActiveObservers()) {
      getWhiteBalanceMode();
    }

  }

  /**
   * WhiteBalance maps here to the lock flag (true means manual), while the same key in
   * getIntegerLiveData gives the numeric value; keys without a case return null.
   */
  @Override
  public MutableLiveData getBooleanLiveData(DocCam.CameraProperty key) {
    switch (key) {
      case Light:
        return liveDataLight;
      case WhiteBalance:
        return liveDataWBLock;
      case ManualFocus:
        return liveDataMF;
      case AutoFocus:
        return liveDataAFC;
      case Focusing:
        return liveDataFocusing;
    }


    return null;
  }

  /**
   * Keys without a case return null, so callers must check before observing.
   */
  @Override
  public MutableLiveData getIntegerLiveData(DocCam.CameraProperty key) {
    switch (key) {
      case Exposure:
        return liveDataExposure;
      case WhiteBalance:
        return liveDataWB;
      case Focus:
        return liveDataFocus;
    }


    return null;
  }

  @Override
  public void lockHardwareKey() {
    if (!Thread.currentThread().getName().equals("UVC Polling Thread")) {
      queueCommand(COMMAND.SET_KEY_LOCK);
    }

  }


  @Override
  public UtilityFrequency getUtilityFrequency() {
    return super.getUtilityFrequency();
  }

  @Override
  public void setUtilityFrequency(UtilityFrequency utilityFrequency) {
    super.setUtilityFrequency(utilityFrequency);
  }

  //获取自动/手动对焦 mode
  @Override
  public AutoFocusMode getAutoFocusMode() {
    if (mUVCCamera == null) {
      return AutoFocusMode.unknown;
    }

    // The focus reply's byte 2, bit 6 (0x40) selects continuous focus: 0x60 gives continuous, 0x20
    // gives once.
    final byte[] autoFocusMode_result = mUVCCamera.getAutoFocusMode(0x04, 0x03, new byte[]{});

    int isAFC = (toUnsignedInt(autoFocusMode_result[0x02]) & 0x40) >> 6;
    boolean Mode = isAFC == 1;
    // Keeps liveDataAFC in step with the device so observers see mode changes made by this read.
    if(liveDataAFC.getValue() != null && (boolean) liveDataAFC.getValue() != Mode){
      liveDataAFC.postValue(Mode);
    }
    if (Mode) {
      return AutoFocusMode.continuous;
    }
    return AutoFocusMode.once;
  }

  //设置自动/手动对焦 mode
  @Override
  public void setAutoFocusMode(AutoFocusMode autoFocusMode) {
    // The device write happens only on the thread named exactly "UVC Polling Thread"; elsewhere
    // the mode is queued as SET_AUTO_FOCUS_MODE and sendCommand later maps it back here.
    if (!Thread.currentThread().getName().equals("UVC Polling Thread")) {
      queueCommand(COMMAND.SET_AUTO_FOCUS_MODE, autoFocusMode);
    } else {
      if (mUVCCamera == null) {
        return;
      }

      // Byte value 1 selects continuous focus and 0 selects once, so any mode other than
      // continuous is written as 0.
      byte[] auto_af_mode = new byte[]{0x00};
      boolean AFC = autoFocusMode == AutoFocusMode.continuous;
      if (AFC) {
        auto_af_mode[0] = 0x01;
      }
      mUVCCamera.setAutoFocusMode(0x04, 0x03, new byte[]{0x65, 0x60, auto_af_mode[0], 0x00});
      // Focus is triggered right after the mode write; on this thread startFocusing sends its
      // command at once rather than queuing.
      startFocusing();
    }

  }

  @Override
  public ExposureMode getExposureMode() {
    if (mUVCCamera == null) {
      return ExposureMode.unknown;
    }
    final byte[] exposureMode_result = mUVCCamera.getExposureMode(0x06, 0x03, new byte[]{});

    // Bit 7 of byte 2 marks manual exposure; masking with 0x80 before the shift discards the sign
    // extension, so (byte) 0x88 gives 1 and reads as manual.
    boolean isManualMode = (exposureMode_result[0x02] & 0x80) >> 7 == 1;

    if (isManualMode) {
      return ExposureMode.manual;
    }

    return ExposureMode.auto;
  }

  @Override
  public int getExposureValue(ValueType valueType) {
    if (mUVCCamera == null) {
      return 0;
    }

    int exposureValue = 0;

    switch (valueType) {
      case current:
        final byte[] exposureValue_result = mUVCCamera.getExposureValue(0x06, 0x03, new byte[]{});
        if (logEnabled)
          Log.d(TAG, "get exposure result : " + Arrays.toString(exposureValue_result));
        // Only the low four bits carry the value, giving 0 to 15. For example, 0x88 reads as 8.
        // The other ValueTypes are constants, not device reads.
        exposureValue = exposureValue_result[0x02] & 0x0F;
        if(liveDataExposure.getValue() != null && exposureValue != (int) liveDataExposure.getValue()){
          liveDataExposure.postValue(exposureValue);
        }
        break;
      case maximum:
        exposureValue = 15;
        break;
      case minimum:
        exposureValue = 1;
        break;
      case defaults:
        exposureValue = 8;
        break;
    }
    if (logEnabled)
      Log.d(TAG, "get exposure :" + exposureValue);
    return exposureValue;
  }

  @Override
  public void setExposureMode(ExposureMode exposureMode) {
    if (!Thread.currentThread().getName().equals("UVC Polling Thread")) {
      queueCommand(COMMAND.SET_EXPOSURE_MODE, exposureMode);
    } else {
      if (mUVCCamera == null) {
        return;
      }

      int manualMode = exposureMode.equals(ExposureMode.manual) ? 0x01 : 0x00;
      // The current value is read first so the write changes only bit 7 and keeps the exposure
      // level; this read also posts to liveDataExposure.
      int exposureValue = getExposureValue(ValueType.current);

      // Manual mode with current value 8 builds (1 << 7) | 8 = 0x88 as the third byte; auto with
      // the same value builds 0x08.
      byte[] temp = new byte[]{0x65, 0x60, (byte) ((manualMode << 7) | (exposureValue & 0x7F)), 0x00};
      mUVCCamera.setExposureMode(0x06, 0x03, temp);
    }
  }

  @Override
  public void setExposureValue(int value) {
    if (!Thread.currentThread().getName().equals("UVC Polling Thread")) {
      queueCommand(COMMAND.SET_EXPOSURE_VALUE, value);
    } else {
      if (mUVCCamera == null) {
        return;
      }
      //bit7為 Exposure Mode. bit6~bit0= Exposure value
      final byte Value = (byte) (value & 0xFF);
      // The current mode is read back so bit 7 is kept: value 5 becomes 0x85 in manual and 0x05 in
      // auto, where the 0x7F mask clears bit 7.
      byte[] temp = getExposureMode().equals(ExposureMode.manual) ? new byte[]{0x65, 0x60, (byte) (Value | 0x80), 0x00} : new byte[]{0x65, 0x60, (byte) (Value & 0x7F), 0x00};
      mUVCCamera.setExposureValue(0x06, 0x03, temp);
    }

  }

  @Override
  public FocusingStatus getFocusingStatus() {
    if (mUVCCamera == null) {
      return FocusingStatus.unknown;
    }

    // One reply feeds three flags from byte 2: bit 5 (0x20) is focusing, bit 6 (0x40) is
    // continuous, and a clear bit 7 (0x80) means manual.
    final byte[] autoFocusMode_result = mUVCCamera.getAutoFocusMode(0x04, 0x03, new byte[]{});

    int isfocusing = (toUnsignedInt(autoFocusMode_result[0x02]) & 0x20) >> 5;
    if (logEnabled) Log.d(TAG, "get focusing status :" + isfocusing);
    int isAFC = (toUnsignedInt(autoFocusMode_result[0x02]) & 0x40) >> 6;
    boolean Mode = isAFC == 1;
    if(liveDataAFC.getValue() != null && (boolean) liveDataAFC.getValue() != Mode){
      liveDataAFC.postValue(Mode);
    }
    if (logEnabled) Log.d(TAG, "" + Mode);
    int Manual = (toUnsignedInt(autoFocusMode_result[0x02]) & 0x80) >> 7;
    // An inverted test: Manual being 0 sets isManual true. For example, byte 0x60 reads as
    // focusing, continuous and manual.
    boolean isManual = Manual == 0 ? true : false;
    if(liveDataMF.getValue() != null && (boolean) liveDataMF.getValue() != isManual){
      liveDataMF.postValue(isManual);
    }
    if (logEnabled) Log.d(TAG, "" + isManual);
    boolean isFocusing = isfocusing == 1;
    // Only focusing or idle is returned here; the other two flags reach callers solely through
    // their LiveData.
    FocusingStatus focusingStatus = isFocusing ? FocusingStatus.focusing : FocusingStatus.idle;
    if(liveDataFocusing.getValue() != null && (boolean) liveDataFocusing.getValue() != isFocusing){
      liveDataFocusing.postValue(isFocusing);
    }
    if (logEnabled) Log.d(TAG, "isFocusing :" + isFocusing);

    return focusingStatus;
  }

  /**
   * Hardware zoom is reported unsupported, so this has no effect.
   */
  @Override
  public void setHardwareZoom(int value) {

  }

  @Override
  public void startFocusing() {
    if (!Thread.currentThread().getName().equals("UVC Polling Thread")) {
      queueCommand(COMMAND.SET_DO_FOCUSING);
    } else {
      if (mUVCCamera == null) {
        return;
      }
      // Sends the focus trigger directly; reached from setAutoFocusMode and the SET_DO_FOCUSING
      // command.
      mUVCCamera.startFocusing(0x2, 0x03, new byte[]{});
    }

  }

  @Override
  public PrimaryLightState getPrimaryLightState() {
    if (mUVCCamera == null) {
      return PrimaryLightState.unknown;
    }

    final byte[] primaryLightState_result = mUVCCamera.getLed(0x01, 0x03, new byte[]{});
    if (logEnabled)
      Log.d(TAG, "get Led result :" + Arrays.toString(primaryLightState_result));
    // The light counts as on only when byte 2 equals exactly 1; any other value reads as off.
    boolean isOn = primaryLightState_result[0x02] == 1;
    if(liveDataLight.getValue() != null && (boolean) liveDataLight.getValue() != isOn){
      liveDataLight.postValue(isOn);
    }
    if (isOn) {
      return PrimaryLightState.on;
    }
    return PrimaryLightState.off;
  }

  @Override
  public void setPrimaryLightState(PrimaryLightState primaryLightState) {
    if (!Thread.currentThread().getName().equals("UVC Polling Thread")) {
      queueCommand(COMMAND.SET_PRIMARY_LIGHT_STATE, primaryLightState);
    } else {
      if (mUVCCamera == null) {
        return;
      }
      boolean isOn = primaryLightState.equals(PrimaryLightState.on) ? true : false;
      int value = isOn ? 0x01 : 0x00;
      // The light payload is three bytes, with the on or off value last.
      byte[] temp = new byte[]{0x65, 0x60, (byte) value};
      mUVCCamera.setLed(0x01, 0x03, temp);
    }

  }

  @Override
  public WhiteBalanceMode getWhiteBalanceMode() {
    if (mUVCCamera == null) {
      return WhiteBalanceMode.unknown;
    }
    boolean isLock;

    // A device result of 0 means locked, shown as manual; any other value means auto.
    isLock = mUVCCamera.getWhiteBalanceMode() == 0 ? true : false;
    WhiteBalanceMode whiteBalanceMode = isLock ? WhiteBalanceMode.manual : WhiteBalanceMode.auto;
    if(liveDataWBLock.getValue() != null && isLock != (boolean) liveDataWBLock.getValue()){
      liveDataWBLock.postValue(isLock);
    }
    return whiteBalanceMode;
  }

  @Override
  public void setWhiteBalanceMode(WhiteBalanceMode whiteBalanceMode) {
    if (!Thread.currentThread().getName().equals("UVC Polling Thread")) {
      queueCommand(COMMAND.SET_WHITE_BALANCE_MODE, whiteBalanceMode);
    } else {
      if (mUVCCamera == null) {
        return;
      }

      boolean isLock = whiteBalanceMode.equals(WhiteBalanceMode.manual);
      mUVCCamera.setWhiteBalanceMode(isLock);
      // Posts the requested lock state without reading it back, so observers update before the
      // next status poll confirms it.
      if(liveDataWBLock.getValue() != null && isLock != (boolean) liveDataWBLock.getValue()){
        liveDataWBLock.postValue(isLock);
      }
    }
  }

  @Override
  public int getWhiteBalanceValue(ValueType valueType) {

    if (mUVCCamera == null) {
      return 0;
    }
    int whiteBalanceValue = 0;
    switch (valueType) {
      case current:
        final byte[] whiteBalanceValue_result = mUVCCamera.getWhiteBalanceValue(0x05, 0x03, new byte[]{});
        // The value spans 15 bits: the low seven bits of byte 2 are the high part and byte 3 the
        // low part. For example, 0x13, 0x88 gives 0x1388 = 5000.
        int temp1 = (toUnsignedInt(whiteBalanceValue_result[0x02]) & 0x7F) << 8;
        whiteBalanceValue = temp1 | toUnsignedInt(whiteBalanceValue_result[0x03]);
        if(liveDataWB.getValue() != null && whiteBalanceValue != (int) liveDataWB.getValue()){
          liveDataWB.postValue(whiteBalanceValue);
        }
        break;
      case maximum:
        // Range and default come from fields held by mUVCCamera rather than from a device read
        // here.
        whiteBalanceValue = mUVCCamera.mWhiteBlanceMax;
        break;
      case minimum:
        whiteBalanceValue = mUVCCamera.mWhiteBlanceMin;
        break;
      case defaults:
        whiteBalanceValue = mUVCCamera.mWhiteBlanceDef;
        break;
    }
    if (logEnabled)
      Log.d(TAG, "get whitebalance :" + whiteBalanceValue);
    return whiteBalanceValue;
  }

  @Override
  public void setWhiteBalanceValue(int whiteBalanceValue) {
    if (!Thread.currentThread().getName().equals("UVC Polling Thread")) {
      queueCommand(COMMAND.SET_WHITE_BALANCE_VALUE, whiteBalanceValue);
    } else {
      if (mUVCCamera == null) {
        return;
      }

      // Passes the value through unchanged; no range check against the limits above is done here.
      mUVCCamera.setWhiteBalanceValue(whiteBalanceValue);
    }
  }

  //设置手动对焦 手动/自动 状态
  @Override
  public void setManualFocusMode(ManualFocusMode manualFocusMode) {
    if (!Thread.currentThread().getName().equals("UVC Polling Thread")) {
      queueCommand(COMMAND.SET_MANUAL_FOCUS_MODE, manualFocusMode);
    } else {
      if (mUVCCamera == null) {
        return;
      }

      // enable maps to true; disable and any other mode map to false.
      boolean isManual = manualFocusMode.equals(ManualFocusMode.enable);

      mUVCCamera.setManualFocusMode(isManual);
    }

  }

  //获取手动对焦 手动/自动 状态
  @Override
  public ManualFocusMode getManualFocusMode() {

    if (mUVCCamera == null) {
      return ManualFocusMode.unknown;
    }
    ManualFocusMode manualFocusMode = ManualFocusMode.enable;
    // A result of 0 means enabled and any nonzero value means disabled; unlike the focus bits read
    // elsewhere, this does not post to liveDataMF.
    if (mUVCCamera.getManualFocusMode() != 0) {
      manualFocusMode = ManualFocusMode.disable;
    }

    if (logEnabled) Log.d(TAG, "get Manual Focus Mode : " + manualFocusMode);
    return manualFocusMode;
  }


  //获取手动对焦的值
  @Override
  public int getManualFocusValue(ValueType valueType) {

    if (mUVCCamera == null) {
      return 0;
    }
    int focusValue = 0;
    switch (valueType) {
      case current:
        final byte[] focusValue_result = mUVCCamera.getManualFocusValue(0x4, 0x03, new byte[]{});
        // The value spans 12 bits: the low nibble of byte 2 shifted up by 8, joined with byte 3,
        // giving 0 to 4095. For example, 0x01, 0x2C gives 300.
        int temp1 = (toUnsignedInt(focusValue_result[0x02]) & 0x0F) << 8;
        focusValue = temp1 | toUnsignedInt(focusValue_result[0x03]);
        if(liveDataFocus.getValue() != null && focusValue != (int) liveDataFocus.getValue()){
          liveDataFocus.postValue(focusValue);
        }
        if (logEnabled) Log.d(TAG, "get focusValue :" + focusValue);
        break;
      case maximum:
        // Limits and default are read from mUVCCamera fields, not queried from the device here.
        focusValue = mUVCCamera.mFocusMax;
        break;
      case minimum:
        focusValue = mUVCCamera.mFocusMin;
        break;
      case defaults:
        focusValue = mUVCCamera.mFocusDef;
        break;
    }

    return focusValue;
  }

  @Override
  public void setManualFocusValue(int value) {
    if (!Thread.currentThread().getName().equals("UVC Polling Thread")) {
      queueCommand(COMMAND.SET_MANUAL_FOCUS_VALUE, value);
    } else {
      if (mUVCCamera == null) {
        return;
      }
      // Queued calls reach this on the polling thread with the value already parsed from the
      // command payload.
      mUVCCamera.setManualFocusValue(value);
    }
  }

}
