/*
 * Empty class with no fields or methods.
 */
package com.zallalor.android.laizhan.model;

public class SHotListModel {
}
