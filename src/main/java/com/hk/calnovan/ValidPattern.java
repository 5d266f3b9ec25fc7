/*
 * Checks strings with regular expressions. validEmail uses find, so a match anywhere in the string
 * passes. validName is anchored at both ends and accepts only ASCII letters and digits.
 */
package com.hk.calnovan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 正则表达式校验类
 * @function 主要对用户名和邮件格式进行校验
 */
public class ValidPattern {
    /*邮件地址是否是正确的邮件格式*/
    public boolean validEmail(String email){
        Pattern p=Pattern.compile("\\w+@(\\w+.)+[a-z]{2,3}");
        Matcher m=p.matcher(email);
        return m.find();
    }

    /*用户名是否是正确的用户名格式*/
    public boolean validName(String name){
        Pattern p=Pattern.compile("^[a-zA-Z0-9]+$");
        Matcher m=p.matcher(name);
        return m.find();
    }
}
