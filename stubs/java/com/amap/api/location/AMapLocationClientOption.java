// Stand-in for the AMap location SDK: the client's options (the stand-in has none to set).
package com.amap.api.location;

public class AMapLocationClientOption {
}
