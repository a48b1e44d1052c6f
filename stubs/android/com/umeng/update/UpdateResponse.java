/*
 * Stand-in for Umeng's update SDK (com.umeng.update), which no registry serves: the description of a new
 * version. No update service can be reached here, so none is ever given.
 */
package com.umeng.update;

public class UpdateResponse {
}
