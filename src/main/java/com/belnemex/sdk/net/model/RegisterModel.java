package com.belnemex.sdk.net.model;

/**
 * 注册返回.
 */
public class RegisterModel extends LoginReturn {

}
