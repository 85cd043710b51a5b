// Stand-in for the Hikvision SDK's NET_DVR_CONTROL_GATEWAY: a door (gateway) control command.
package com.hikvision.netsdk;

public class NET_DVR_CONTROL_GATEWAY {
    public int dwGatewayIndex;
    public byte byCommand;
    public byte byLockType;
    public byte byControlType;
    public byte[] byControlSrc = new byte[32];
}
