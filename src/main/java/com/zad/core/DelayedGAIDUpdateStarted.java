package com.zad.core;

/**
 * Tells the ad module, which is not part of this project, to start its delayed GAID update.
 */
public class DelayedGAIDUpdateStarted {
}
