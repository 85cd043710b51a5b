// Stand-in for the Hikvision SDK's RealPlayCallBack: receives the raw stream data of a preview.
package com.hikvision.netsdk;

public interface RealPlayCallBack {
    void fRealDataCallBack(int iRealHandle, int iDataType, byte[] pDataBuffer, int iDataSize);
}
