/*
 * Result of UpLoadImageModel.imageUpLoad; it has no fields, so no result data is kept.
 */
package com.pelnerel.suyuan.bean;

public class ImageBean {
}
