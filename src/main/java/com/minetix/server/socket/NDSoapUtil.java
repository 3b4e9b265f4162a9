/*
 * Calls methods of a SOAP 1.2 .NET web service for lamp devices and user accounts through one
 * shared SoapClient. The static connect passes the caller's Callback straight to the client and
 * returns at once. Each instance method builds its request from an NDLampConst parameter map and
 * enqueues an inner callback that writes the volatile instance fields. It then blocks the calling
 * thread, checking those fields once per second until a reply arrives, a failure is reported or
 * the mTimeout budget runs out. It returns the server's integer on success, -100 for no network, a
 * failure or no reply, and -200 when an exception is thrown inside the call.
 */
package com.minetix.server.socket;

import com.minetix.server.base.NDLampConst;
import com.minetix.server.socket.network.Callback;
import com.minetix.server.socket.network.SoapClient;
import com.minetix.server.socket.network.SoapRequest;
import com.minetix.server.utils.LogUtils;
import com.minetix.server.utils.ToastUtils;
import com.minetix.server.utils.update.NetUtil;

import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;

/**
 * Instances hold the reply state of one pending call at a time, so blocking methods on the same
 * instance must not overlap. The client, the endpoint parts and the timeout are static and shared
 * by every instance.
 */
public class NDSoapUtil {
    /**
     * Read each time a request is built, together with port. Assigning a new value redirects every
     * later call from any instance, with no change to the client.
     */
    public static String domain = "www.lampservice.example";
    public static String port = "6004";
    /**
     * Serves both as the request namespace and as the prefix of the SOAPAction, which is this
     * string with the method name appended and no separator in between.
     */
    public static String nameSpace = "http://tempuri.org/";
    /**
     * A single client carries every request, from connect and from all instances; each method
     * switches debug on again before it sends.
     */
    public static SoapClient mSoapClient = new SoapClient();
    /**
     * Polling budget in milliseconds, spent in 1000 ms sleeps. 120000 allows at most 120 sleeps,
     * about two minutes. A value such as 2500 still gives three sleeps, because the loop runs
     * while any budget remains. Zero or less skips waiting entirely.
     */
    public static int mTimeout = 120000;

    /**
     * Set by the inner onFailure and cleared only before the next request, not in finally. After a
     * method returns it still shows how that call ended. It is volatile so the polling loop sees a
     * write made by the callback.
     */
    public volatile boolean mbCallWebServiceFailure = false;
    /**
     * Holds error.toString() from the last failure and is never cleared, so it means something
     * only while mbCallWebServiceFailure is true.
     */
    public volatile String mstrCallWebServiceError;
    //定义服务器响应对象
    public volatile SoapEnvelope mSoapEnvelope = null;
    /**
     * Sends methodName with param and returns without waiting; the reply or failure reaches only
     * the given callback. With no network it shows a toast and never invokes the callback, so a
     * caller waiting on that callback must handle this case on its own.
     */
    public static void connect(String methodName, Map<String, Object> param, Callback callback) {
        if (NetUtil.isConnected()) {
            mSoapClient.setDebug(true);
            String URL = "http://" + domain + ":" + port + "/RCLService.asmx";
            // param must not be null: toString would throw here, and unlike the blocking methods
            // connect has no catch around the request.
            LogUtils.i("发送：" + param.toString());
            SoapRequest request = new SoapRequest.Builder()
                    .endPoint(URL)
                    .methodName(methodName)
                    .soapAction(nameSpace + methodName)
                    .nameSpace(nameSpace)
                    .setParams(param)
                    .addHeaders("UserId ", "YOUR_USER_ID")
                    .addHeaders("UserPW ", "YOUR_USER_PW")
                    .setVersion(SoapEnvelope.VER12)
                    .setDotNet(true)
                    .build();
            mSoapClient.newCall(request)
                    .enqueue(callback);
        } else {
            // Nothing is returned or reported to the caller on this path; the toast is the only
            // sign that the request was not sent.
            ToastUtils.showShort("当前暂无网络，请检查网络");
        }
    }

    /**
     * 用户登录
     */
    public int Login(String strUserName, String strPwd, StringBuilder strError) {
        // The toast appears before the network check, and the caller is then blocked for up to
        // mTimeout.
        ToastUtils.showShort("正在登录...");
        // Every branch of the try, and the catch, assigns ret, so it always has a value at the
        // return after finally.
        int ret;
        try {
            if (NetUtil.isConnected()) {
                mSoapClient.setDebug(true);
                String URL = "http://" + domain + ":" + port + "/RCLService.asmx";
                // Only the method name is logged, so the user name and password in the parameter
                // map never reach the log, unlike connect and the device methods.
                LogUtils.i("发送：Login");
                SoapRequest request = new SoapRequest.Builder()
                        .endPoint(URL)
                        .methodName("Login")
                        .soapAction(nameSpace + "Login")
                        .nameSpace(nameSpace)
                        .setParams(NDLampConst.Login(strUserName, strPwd))
                        .addHeaders("UserId ", "YOUR_USER_ID")
                        .addHeaders("UserPW ", "YOUR_USER_PW")
                        .setVersion(SoapEnvelope.VER12)
                        .setDotNet(true)
                        .build();
                //设置等待服务器及时标志
                mSoapEnvelope = null;
                // Both fields are reset before enqueueing so the loop cannot see a reply or
                // failure left over from an earlier call on this instance. Resetting after enqueue
                // could wipe out the result of a callback that had already fired.
                mbCallWebServiceFailure = false;
                // 接口调用
                mSoapClient.newCall(request)
                        .enqueue(new Callback() {
                            @Override
                            public void onResponse(SoapEnvelope envelope) {
                                // A non-null envelope is what ends the polling loop on the success
                                // path.
                                mSoapEnvelope = envelope;
                            }

                            @Override
                            public void onFailure(Object error) {
                                // The envelope is cleared before the flag is set. Once the loop
                                // stops, the checks below take the failure branch, which is tested
                                // first.
                                mSoapEnvelope = null;
                                mbCallWebServiceFailure = true;
                                mstrCallWebServiceError = error.toString();
                                LogUtils.i(error);
                            }
                        });

                // Trace with mTimeout 120000: each pass sleeps 1000 ms and subtracts 1000, so
                // after 120 passes nSleepSum is 0 and the loop stops even without a reply. A reply
                // is noticed up to about one second late, because the fields are checked only
                // between sleeps.
                int nSleepSum = mTimeout;
                while (nSleepSum > 0 && mSoapEnvelope == null && !mbCallWebServiceFailure) {
                    try {
                        Thread.sleep(1000);
                        nSleepSum -= 1000;
                    } catch (InterruptedException e) {
                        // An interrupt does not end the wait; it is printed and the loop goes on.
                        e.printStackTrace();
                    }
                }
                // 如果超时仍然没有返回
                if (mbCallWebServiceFailure) {
                    // A failure takes precedence over an envelope check. Text is appended, not
                    // replaced, so a builder the caller reuses keeps its old contents in front.
                    strError.append(mstrCallWebServiceError);
                    ret = -100;
                    ToastUtils.showShort("请检查网络是否正常");
                } else if (mSoapEnvelope == null) {
                    ToastUtils.showShort("返回结果为空");
                    strError.append("返回结果为空");
                    ret = -100;
                } else {
                    // A body that is not a SoapObject throws ClassCastException, which the catch
                    // turns into -200.
                    SoapObject bodyIn = (SoapObject) mSoapEnvelope.bodyIn;
                    // The result comes as text and is parsed. A non-numeric LoginResult throws
                    // NumberFormatException and yields -200 instead of a server code, and strError
                    // then receives nothing from the body.
                    ret = Integer.parseInt(bodyIn.getPropertyAsString("LoginResult"));
                    strError.append(bodyIn.getPropertyAsString("strError"));
                }
            } else {
                ToastUtils.showShort("当前暂无网络，请检查网络");
                // The same -100 as for failure and timeout, but strError is left untouched here.
                // Callers can tell this case apart only by an empty error text.
                ret = -100;
            }
        } catch (Exception e) {
            ToastUtils.showShort("发生错误：" + e.toString());
            // Every exception from the try lands here, including cast and parse errors and a null
            // strError being appended to. strError gets nothing on this path.
            ret = -200;
        } finally {
            // Drops the reply once its values have been copied out. The failure flag and message
            // keep their values until the next request resets the flag.
            mSoapEnvelope = null;
        }
        return ret;
    }

    /**
     * 获取用户名下所有设备
     */
    public int GetDeviceList(String strUserName, StringBuilder strJson, StringBuilder strError) {
        ToastUtils.showShort("正在刷新设备...");
        int ret;
        try {
            if (NetUtil.isConnected()) {
                mSoapClient.setDebug(true);
                String URL = "http://" + domain + ":" + port + "/RCLService.asmx";
                // NDLampConst.GetDeviceList is called twice, once for the log text and once for
                // the request parameters.
                LogUtils.i("发送：" + NDLampConst.GetDeviceList(strUserName).toString());
                SoapRequest request = new SoapRequest.Builder()
                        .endPoint(URL)
                        .methodName("GetDeviceList")
                        .soapAction(nameSpace + "GetDeviceList")
                        .nameSpace(nameSpace)
                        .setParams(NDLampConst.GetDeviceList(strUserName))
                        .addHeaders("UserId ", "YOUR_USER_ID")
                        .addHeaders("UserPW ", "YOUR_USER_PW")
                        .setVersion(SoapEnvelope.VER12)
                        .setDotNet(true)
                        .build();
                //设置等待服务器及时标志
                mSoapEnvelope = null;
                // Same reset-then-enqueue order as Login, for the same reason.
                mbCallWebServiceFailure = false;
                // 接口调用
                mSoapClient.newCall(request)
                        .enqueue(new Callback() {
                            @Override
                            public void onResponse(SoapEnvelope envelope) {
                                mSoapEnvelope = envelope;
                            }

                            @Override
                            public void onFailure(Object error) {
                                mSoapEnvelope = null;
                                mbCallWebServiceFailure = true;
                                mstrCallWebServiceError = error.toString();
                                LogUtils.i(error);
                            }
                        });

                int nSleepSum = mTimeout;
                // The same one-second polling as Login; this thread does nothing else until the
                // loop ends.
                while (nSleepSum > 0 && mSoapEnvelope == null && !mbCallWebServiceFailure) {
                    try {
                        Thread.sleep(1000);
                        nSleepSum -= 1000;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // 如果超时仍然没有返回
                if (mbCallWebServiceFailure) {
                    // On failure only strError is filled; strJson stays as the caller passed it.
                    strError.append(mstrCallWebServiceError);
                    ret = -100;
                    ToastUtils.showShort("请检查网络是否正常");
                } else if (mSoapEnvelope == null) {
                    ToastUtils.showShort("返回结果为空");
                    strError.append("返回结果为空");
                    ret = -100;
                } else {
                    SoapObject bodyIn = (SoapObject) mSoapEnvelope.bodyIn;
                    // strJson and strError are appended only after GetDeviceListResult parses. A
                    // parse error skips both and returns -200.
                    ret = Integer.parseInt(bodyIn.getPropertyAsString("GetDeviceListResult"));
                    strJson.append(bodyIn.getPropertyAsString("strJson"));
                    strError.append(bodyIn.getPropertyAsString("strError"));
                }
            } else {
                ToastUtils.showShort("当前暂无网络，请检查网络");
                ret = -100;
            }
        } catch (Exception e) {
            ToastUtils.showShort("发生错误：" + e.toString());
            ret = -200;
        } finally {
            mSoapEnvelope = null;
        }
        return ret;
    }

    /**
     *打开投光灯 DeviceCode 设备编码
     */
    public int TurnOnLamp(String strDevCode, StringBuilder strError) {
        // Blocks like the other instance methods; the device code goes into the request through
        // NDLampConst.TurnOnLamp.
        ToastUtils.showShort("正在开启投光灯...");
        int ret;
        try {
            if (NetUtil.isConnected()) {
                mSoapClient.setDebug(true);
                String URL = "http://" + domain + ":" + port + "/RCLService.asmx";
                // Unlike Login, the full parameter map, including the device code, is written to
                // the log.
                LogUtils.i("发送：" + NDLampConst.TurnOnLamp(strDevCode).toString());
                SoapRequest request = new SoapRequest.Builder()
                        .endPoint(URL)
                        .methodName("TurnOnLamp")
                        .soapAction(nameSpace + "TurnOnLamp")
                        .nameSpace(nameSpace)
                        .setParams(NDLampConst.TurnOnLamp(strDevCode))
                        .addHeaders("UserId ", "YOUR_USER_ID")
                        .addHeaders("UserPW ", "YOUR_USER_PW")
                        .setVersion(SoapEnvelope.VER12)
                        .setDotNet(true)
                        .build();
                //设置等待服务器及时标志
                mSoapEnvelope = null;
                // Cleared before enqueueing so a failure from an earlier call is not read as this
                // call's outcome.
                mbCallWebServiceFailure = false;
                // 接口调用
                mSoapClient.newCall(request)
                        .enqueue(new Callback() {
                            @Override
                            public void onResponse(SoapEnvelope envelope) {
                                mSoapEnvelope = envelope;
                            }

                            @Override
                            public void onFailure(Object error) {
                                mSoapEnvelope = null;
                                mbCallWebServiceFailure = true;
                                mstrCallWebServiceError = error.toString();
                                LogUtils.i(error);
                            }
                        });

                int nSleepSum = mTimeout;
                while (nSleepSum > 0 && mSoapEnvelope == null && !mbCallWebServiceFailure) {
                    try {
                        Thread.sleep(1000);
                        nSleepSum -= 1000;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // 如果超时仍然没有返回
                if (mbCallWebServiceFailure) {
                    strError.append(mstrCallWebServiceError);
                    // -100 here covers every failure reported by the client; the reason is carried
                    // only in the text appended to strError.
                    ret = -100;
                    ToastUtils.showShort("请检查网络是否正常");
                } else if (mSoapEnvelope == null) {
                    ToastUtils.showShort("返回结果为空");
                    strError.append("返回结果为空");
                    ret = -100;
                } else {
                    SoapObject bodyIn = (SoapObject) mSoapEnvelope.bodyIn;
                    // The integer comes from the body as TurnOnLampResult. Its meaning is defined
                    // by the service, and this method passes it through unchanged.
                    ret = Integer.parseInt(bodyIn.getPropertyAsString("TurnOnLampResult"));
                    strError.append(bodyIn.getPropertyAsString("strError"));
                }
            } else {
                ToastUtils.showShort("当前暂无网络，请检查网络");
                ret = -100;
            }
        } catch (Exception e) {
            ToastUtils.showShort("发生错误：" + e.toString());
            ret = -200;
        } finally {
            mSoapEnvelope = null;
        }
        return ret;
    }

    /**
     *关闭投光灯 DeviceCode 设备编码
     */
    public int TurnOffLamp(String strDevCode, StringBuilder strError) {
        // Same flow as TurnOnLamp; only the service method name, the parameter map and the result
        // property differ.
        ToastUtils.showShort("正在关闭投光灯...");
        int ret;
        try {
            if (NetUtil.isConnected()) {
                mSoapClient.setDebug(true);
                String URL = "http://" + domain + ":" + port + "/RCLService.asmx";
                LogUtils.i("发送：" + NDLampConst.TurnOffLamp(strDevCode).toString());
                SoapRequest request = new SoapRequest.Builder()
                        .endPoint(URL)
                        .methodName("TurnOffLamp")
                        .soapAction(nameSpace + "TurnOffLamp")
                        .nameSpace(nameSpace)
                        .setParams(NDLampConst.TurnOffLamp(strDevCode))
                        .addHeaders("UserId ", "YOUR_USER_ID")
                        .addHeaders("UserPW ", "YOUR_USER_PW")
                        .setVersion(SoapEnvelope.VER12)
                        .setDotNet(true)
                        .build();
                //设置等待服务器及时标志
                mSoapEnvelope = null;
                mbCallWebServiceFailure = false;
                // 接口调用
                mSoapClient.newCall(request)
                        .enqueue(new Callback() {
                            @Override
                            public void onResponse(SoapEnvelope envelope) {
                                mSoapEnvelope = envelope;
                            }

                            @Override
                            public void onFailure(Object error) {
                                // As in the other callbacks, the envelope is cleared and the flag
                                // set, which stops the loop and selects the failure branch below.
                                mSoapEnvelope = null;
                                mbCallWebServiceFailure = true;
                                mstrCallWebServiceError = error.toString();
                                LogUtils.i(error);
                            }
                        });

                int nSleepSum = mTimeout;
                while (nSleepSum > 0 && mSoapEnvelope == null && !mbCallWebServiceFailure) {
                    try {
                        Thread.sleep(1000);
                        nSleepSum -= 1000;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // 如果超时仍然没有返回
                if (mbCallWebServiceFailure) {
                    strError.append(mstrCallWebServiceError);
                    ret = -100;
                    ToastUtils.showShort("请检查网络是否正常");
                } else if (mSoapEnvelope == null) {
                    ToastUtils.showShort("返回结果为空");
                    strError.append("返回结果为空");
                    ret = -100;
                } else {
                    SoapObject bodyIn = (SoapObject) mSoapEnvelope.bodyIn;
                    // The result property name must match the service method, here
                    // TurnOffLampResult. A missing or non-numeric value ends in the catch with
                    // -200.
                    ret = Integer.parseInt(bodyIn.getPropertyAsString("TurnOffLampResult"));
                    strError.append(bodyIn.getPropertyAsString("strError"));
                }
            } else {
                ToastUtils.showShort("当前暂无网络，请检查网络");
                ret = -100;
            }
        } catch (Exception e) {
            ToastUtils.showShort("发生错误：" + e.toString());
            ret = -200;
        } finally {
            mSoapEnvelope = null;
        }
        return ret;
    }

    /**
     *上传设备GPS位置 DeviceCode 设备编码, strError 错误信息；
     */
    public int UploadDeviceGPSPos(String strDevCode, String x,String y,String z, StringBuilder strError) {
        // x, y and z are passed as strings and sent exactly as given; no number check or
        // conversion happens here.
        ToastUtils.showShort("正在上报GPS位置");
        int ret;
        try {
            if (NetUtil.isConnected()) {
                mSoapClient.setDebug(true);
                String URL = "http://" + domain + ":" + port + "/RCLService.asmx";
                // The map is built once for logging and again for the request, so both show the
                // same device code and coordinates.
                LogUtils.i("发送：" + NDLampConst.UploadDeviceGPSPos(strDevCode,  x, y, z).toString());
                SoapRequest request = new SoapRequest.Builder()
                        .endPoint(URL)
                        .methodName("UploadDeviceGPSPos")
                        .soapAction(nameSpace + "UploadDeviceGPSPos")
                        .nameSpace(nameSpace)
                        .setParams(NDLampConst.UploadDeviceGPSPos(strDevCode,  x, y, z))
                        .addHeaders("UserId ", "YOUR_USER_ID")
                        .addHeaders("UserPW ", "YOUR_USER_PW")
                        .setVersion(SoapEnvelope.VER12)
                        .setDotNet(true)
                        .build();
                //设置等待服务器及时标志
                mSoapEnvelope = null;
                mbCallWebServiceFailure = false;
                // 接口调用
                mSoapClient.newCall(request)
                        .enqueue(new Callback() {
                            @Override
                            public void onResponse(SoapEnvelope envelope) {
                                mSoapEnvelope = envelope;
                            }

                            @Override
                            public void onFailure(Object error) {
                                mSoapEnvelope = null;
                                mbCallWebServiceFailure = true;
                                mstrCallWebServiceError = error.toString();
                                LogUtils.i(error);
                            }
                        });

                int nSleepSum = mTimeout;
                // A reply that arrives during the last sleep is still picked up, because the loop
                // tests the envelope before testing the budget again.
                while (nSleepSum > 0 && mSoapEnvelope == null && !mbCallWebServiceFailure) {
                    try {
                        Thread.sleep(1000);
                        nSleepSum -= 1000;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // 如果超时仍然没有返回
                if (mbCallWebServiceFailure) {
                    strError.append(mstrCallWebServiceError);
                    ret = -100;
                    ToastUtils.showShort("请检查网络是否正常");
                } else if (mSoapEnvelope == null) {
                    ToastUtils.showShort("返回结果为空");
                    strError.append("返回结果为空");
                    ret = -100;
                } else {
                    SoapObject bodyIn = (SoapObject) mSoapEnvelope.bodyIn;
                    // On success only strError receives text; the coordinates are not echoed back.
                    ret = Integer.parseInt(bodyIn.getPropertyAsString("UploadDeviceGPSPosResult"));
                    strError.append(bodyIn.getPropertyAsString("strError"));
                }
            } else {
                ToastUtils.showShort("当前暂无网络，请检查网络");
                ret = -100;
            }
        } catch (Exception e) {
            ToastUtils.showShort("发生错误：" + e.toString());
            ret = -200;
        } finally {
            mSoapEnvelope = null;
        }
        return ret;
    }

    /**
     *获取APP版本信息,nApkVer APK的版本号,strApkUrl APK的Url地址,strApkDesc APP内容备注
     */
    public int GetApkUpgradeInfo(StringBuilder nApkVer, StringBuilder strApkUrl, StringBuilder strApkDesc) {
        // Takes no request arguments: NDLampConst.GetApkUpgradeInfo builds the whole parameter
        // map. All three StringBuilders are out arguments.
        ToastUtils.showShort("正在获取APP版本信息...");
        int ret;
        try {
            if (NetUtil.isConnected()) {
                mSoapClient.setDebug(true);
                String URL = "http://" + domain + ":" + port + "/RCLService.asmx";
                LogUtils.i("发送：" + NDLampConst.GetApkUpgradeInfo().toString());
                SoapRequest request = new SoapRequest.Builder()
                        .endPoint(URL)
                        .methodName("GetApkUpgradeInfo")
                        .soapAction(nameSpace + "GetApkUpgradeInfo")
                        .nameSpace(nameSpace)
                        .setParams(NDLampConst.GetApkUpgradeInfo())
                        .addHeaders("UserId ", "YOUR_USER_ID")
                        .addHeaders("UserPW ", "YOUR_USER_PW")
                        .setVersion(SoapEnvelope.VER12)
                        .setDotNet(true)
                        .build();
                //设置等待服务器及时标志
                mSoapEnvelope = null;
                mbCallWebServiceFailure = false;
                // 接口调用
                mSoapClient.newCall(request)
                        .enqueue(new Callback() {
                            @Override
                            public void onResponse(SoapEnvelope envelope) {
                                mSoapEnvelope = envelope;
                            }

                            @Override
                            public void onFailure(Object error) {
                                mSoapEnvelope = null;
                                mbCallWebServiceFailure = true;
                                mstrCallWebServiceError = error.toString();
                                LogUtils.i(error);
                            }
                        });

                int nSleepSum = mTimeout;
                while (nSleepSum > 0 && mSoapEnvelope == null && !mbCallWebServiceFailure) {
                    try {
                        Thread.sleep(1000);
                        nSleepSum -= 1000;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // 如果超时仍然没有返回
                if (mbCallWebServiceFailure) {
                    // There is no error argument, so the failure text stored by onFailure is not
                    // passed back; only -100 and the toast report it.
                    ret = -100;
                    ToastUtils.showShort("请检查网络是否正常");
                } else if (mSoapEnvelope == null) {
                    ToastUtils.showShort("返回结果为空");
                    // Unlike the other methods, no error text is appended on timeout; the out
                    // arguments stay as the caller passed them.
                    ret = -100;
                } else {
                    SoapObject bodyIn = (SoapObject) mSoapEnvelope.bodyIn;
                    // The three out arguments are appended only after GetApkUpgradeInfoResult
                    // parses. A parse error leaves all of them unchanged and returns -200.
                    ret = Integer.parseInt(bodyIn.getPropertyAsString("GetApkUpgradeInfoResult"));
                    // The version arrives as text in a StringBuilder; a caller that needs a number
                    // must parse nApkVer itself.
                    nApkVer.append(bodyIn.getPropertyAsString("nApkVer"));
                    strApkUrl.append(bodyIn.getPropertyAsString("strApkUrl"));
                    strApkDesc.append(bodyIn.getPropertyAsString("strApkDesc"));
                }
            } else {
                ToastUtils.showShort("当前暂无网络，请检查网络");
                ret = -100;
            }
        } catch (Exception e) {
            ToastUtils.showShort("发生错误：" + e.toString());
            ret = -200;
        } finally {
            mSoapEnvelope = null;
        }
        return ret;
    }

    /**
     * strUserName 用户名 strOldPwd 原密码 strNewPwd新密码 strError 错误信息
     */
    public int UpdateUserPassword(String strUserName, String strOldPwd, String strNewPwd, StringBuilder strError) {
        // Same blocking flow as Login, sending the user name, the old password and the new
        // password through NDLampConst.UpdateUserPassword.
        ToastUtils.showShort("正在更新用户密码...");
        int ret;
        try {
            if (NetUtil.isConnected()) {
                mSoapClient.setDebug(true);
                String URL = "http://" + domain + ":" + port + "/RCLService.asmx";
                // Only the method name is logged, so neither password appears in the log text.
                LogUtils.i("发送：UpdateUserPassword");
                SoapRequest request = new SoapRequest.Builder()
                        .endPoint(URL)
                        .methodName("UpdateUserPassword")
                        .soapAction(nameSpace + "UpdateUserPassword")
                        .nameSpace(nameSpace)
                        .setParams(NDLampConst.UpdateUserPassword(strUserName, strOldPwd, strNewPwd))
                        .addHeaders("UserId ", "YOUR_USER_ID")
                        .addHeaders("UserPW ", "YOUR_USER_PW")
                        .setVersion(SoapEnvelope.VER12)
                        .setDotNet(true)
                        .build();
                //设置等待服务器及时标志
                mSoapEnvelope = null;
                // Reset before enqueueing so a result left by an earlier call on this instance
                // cannot end this wait early.
                mbCallWebServiceFailure = false;
                // 接口调用
                mSoapClient.newCall(request)
                        .enqueue(new Callback() {
                            @Override
                            public void onResponse(SoapEnvelope envelope) {
                                mSoapEnvelope = envelope;
                            }

                            @Override
                            public void onFailure(Object error) {
                                mSoapEnvelope = null;
                                mbCallWebServiceFailure = true;
                                mstrCallWebServiceError = error.toString();
                                LogUtils.i(error);
                            }
                        });

                int nSleepSum = mTimeout;
                while (nSleepSum > 0 && mSoapEnvelope == null && !mbCallWebServiceFailure) {
                    try {
                        Thread.sleep(1000);
                        nSleepSum -= 1000;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // 如果超时仍然没有返回
                if (mbCallWebServiceFailure) {
                    // The failure text is appended after anything already in strError, as in the
                    // other methods.
                    strError.append(mstrCallWebServiceError);
                    ret = -100;
                    ToastUtils.showShort("请检查网络是否正常");
                } else if (mSoapEnvelope == null) {
                    ToastUtils.showShort("返回结果为空");
                    strError.append("返回结果为空");
                    ret = -100;
                } else {
                    SoapObject bodyIn = (SoapObject) mSoapEnvelope.bodyIn;
                    // UpdateUserPasswordResult is parsed first, and strError is appended only if
                    // that succeeds.
                    ret = Integer.parseInt(bodyIn.getPropertyAsString("UpdateUserPasswordResult"));
                    strError.append(bodyIn.getPropertyAsString("strError"));
                }
            } else {
                ToastUtils.showShort("当前暂无网络，请检查网络");
                ret = -100;
            }
        } catch (Exception e) {
            ToastUtils.showShort("发生错误：" + e.toString());
            ret = -200;
        } finally {
            // As in every blocking method, only the envelope is cleared here, so
            // mbCallWebServiceFailure still shows this call's outcome afterwards.
            mSoapEnvelope = null;
        }
        return ret;
    }
}
