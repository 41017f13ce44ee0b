/*
 * Serializable record of one image's path, thumbnail path and checkbox selection state.
 */
package com.lanrilor.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public String imagePath; // 图片的文件路径

	public String thumbnailPath; // 图片的缩略图片的文件路径

	public boolean isSelected = false; // 选择框的状态，是未选择还是已选;

}
