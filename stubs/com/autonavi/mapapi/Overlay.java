package com.autonavi.mapapi;

/**
 * Stand-in for the AutoNavi map SDK's overlay: something kept in MapView.getOverlays(); nothing is drawn.
 */
public abstract class Overlay {
}
