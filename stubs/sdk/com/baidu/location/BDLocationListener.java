// Stand-in for the location-service SDK, which no registry serves: own listener of the location stand-in.
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
