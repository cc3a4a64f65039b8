package com.utils.cache;

/**
 * 应用的图片加载器（ShareApplication.mImageWorker）。
 */
public class ImageFetcher extends ImageWorker {
}
