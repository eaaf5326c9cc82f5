/*
 * Enumerates two login kinds, LOGIN_GOOGLE and LOGIN_FACEBOOK, with no fields or methods.
 */
package models;

public enum LoginType {
    LOGIN_GOOGLE,
    LOGIN_FACEBOOK
}
