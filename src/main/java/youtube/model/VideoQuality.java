/*
 * Video quality levels from SMALL up to HIGH_RES, plus UNKNOWN and DEFAULT.
 */
package youtube.model;

public enum VideoQuality {
  UNKNOWN,
  SMALL,
  MEDIUM,
  LARGE,
  HD720,
  HD1080,
  HIGH_RES,
  DEFAULT
}
