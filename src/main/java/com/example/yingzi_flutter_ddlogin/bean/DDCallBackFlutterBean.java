package com.example.yingzi_flutter_ddlogin.bean;

/** What DDShareActivity sends to Dart: the kind of answer and its JSON text. */
public class DDCallBackFlutterBean {
  public static final int TYPE_LOGIN = 1;
  public static final int TYPE_SHARE = 2;

  public int type;
  public String message;
}
