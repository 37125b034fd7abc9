/*
 * Declares an empty package-private interface with no constants or methods.
 */
package com.moengage.core.segmentation;

interface FilterConstants {

}
