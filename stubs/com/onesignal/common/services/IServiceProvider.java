// Stand-in for the OneSignal SDK's service provider type (not served): a marker.
package com.onesignal.common.services;

public interface IServiceProvider {
}
