/*
 * Declares an empty class, Constants, which has no fields or methods.
 */
package cn.melrivio.fyc.util;

public class Constants {
}
