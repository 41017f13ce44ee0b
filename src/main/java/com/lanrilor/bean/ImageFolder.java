/*
 * Serializable holder for one named group of images and a separately stored count.
 */
package com.lanrilor.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ImageFolder implements Serializable {

	private static final long serialVersionUID = 1L;

	public int count = 0; // 图片的数量

	/**
	 * Null until assigned; count is kept apart from this list's size.
	 */
	public ArrayList<ImageItem> imageList; // 该文件夹内的图片实体类集合;

	public String bucketName; // 此文件夹的名称;

}
