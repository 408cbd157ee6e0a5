package com.xf.login.utlis;

/** 姓名、身份证校验：同 h5pay 的 Validator */
public class ValidateUtils extends com.xf.h5pay.storage.Validator {}
