/*
 * Maps an image URI to the file name used in the disk cache.
 */
package com.nostra13.universalimageloader.cache.disc.naming;

/**
 * Generates names for files in the disk cache.
 */
public interface FileNameGenerator {

    String generate(String imageUri);
}
