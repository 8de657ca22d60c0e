/*
 * Declares an empty Serializable class with no fields or methods, so instances carry no data.
 */
package com.talrivel.survey.b.android.renrato.model;

import java.io.Serializable;

public class VideoInfo implements Serializable {
}
