/*
 * Declares an empty class with no fields or methods.
 */
package com.seltevex.smartdevice.activity;

public class CameraListActivity {
}
