/*
 * Empty reply body type; the password reset call uses it without ever reading any content.
 */
package com.weldato.animeopro.api.response;

public class CommonResponse{

}
