/*
 * Serializable type with no fields, so Gson maps any JSON object onto it and keeps nothing.
 */
package com.dravorio.tsum.toy.api.model;

import java.io.Serializable;

public class EmptyResponse implements Serializable {

}
