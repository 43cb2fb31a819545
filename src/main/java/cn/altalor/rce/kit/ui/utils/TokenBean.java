package cn.altalor.rce.kit.ui.utils;

/**
 * Reply of /api/apps/getLdapToken: the token is the result string.
 */
public class TokenBean extends GsonResult<String> {
}
