/*
 * Builds cache file names from a URI's hash code set between a fixed prefix and suffix; the
 * no-argument constructor passes empty strings for both.
 */
package com.nostra13.universalimageloader.cache.disc.naming;

/**
 * Generates images names from their URI hashcode and suffix. Name sample: "[prefix]_[imageUri.hashCode()].[suffix]"
 */
public class HashCodePrefixAndSuffixFileNameGenerator implements FileNameGenerator {

    private final String prefix;
    private final String suffix;

    public HashCodePrefixAndSuffixFileNameGenerator() {
        this("", "");
    }

    public HashCodePrefixAndSuffixFileNameGenerator(String prefix, String suffix) {
        this.prefix = prefix;
        this.suffix = suffix;
    }

    @Override
    public String generate(String imageUri) {
        // The hash code can be negative, so prefix "img" and suffix "png" may give
        // "img_-1530.png"; two URIs with equal hash codes get the same name.
        return String.format("%s_%d.%s", prefix, imageUri.hashCode(), suffix);
    }
}
