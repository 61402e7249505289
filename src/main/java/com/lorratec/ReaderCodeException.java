package com.lorratec;

/**
 * Reader exception with fault code.  Note that the available fault codes
 * are determined by the underlying reader module.
 */
public class ReaderCodeException extends ReaderException
{
    /**
     * Stays 0 when the exception is built from a message alone, so getCode cannot tell that case
     * from a real fault code 0.
     */
    int code;

    /**
     * Create an exception from an error message string (no fault code)
     * @param s error message
     */
    public ReaderCodeException(String s) { super(s); }

    /**
     * Create an exception from an error message and fault code
     *
     * @param code numeric fault code
     * @param s message string
     */
    public ReaderCodeException(int code, String s) { super(s); this.code = code; }

    /**
     * Create an exception from a fault code
     * @param code numeric fault code
     */
    public ReaderCodeException(int code)
    {
        // The message comes from the code table below and is looked up before the superclass
        // constructor runs.
        this(code, faultCodeToMessage(code));
    }

    /**
     * query the reason code
     * @return reason code
     */
    public int getCode()
    {
        return code;
    }

    /**
     * Turns the fault code into a error string representation
     *
     * @param code numeric fault code
     * @return status message
     */
    static String faultCodeToMessage(int code) {
        String message;
        // Every lookup also prints the code to standard output.
        System.out.println("code :"+code);
        // These are fault codes reported by the reader module. The cases are not in numeric order:
        // 0xF8 to 0xFA come last. Any code not listed, 0 included, gets the default message, so
        // the result is never null.
        switch (code) {
            case 0x04:
                 message = "读写器存储已满";
                break;
            case 0x05:
                 message = "访问密码错误";
                break;
            case 0x09:
                 message = "销毁标签失败";
                break;
            case 0x0A:
                 message = "销毁密码不能全为0";
                break;
            case 0x0B:
                 message = "电子标签不支持此命令" ;
                break;
            case 0x0C:
                 message = "对该命令访问密码不能全为0" ;
                break;
            case 0x0D:
                 message = "电子标签已经被设置读保护" ;
                break;
            case 0x0E:
                 message = "电子标签没有被设置读保护，不需要解锁" ;
                break;
            case 0x10:
                 message = "有字节空间被锁定，写入失败" ;
                break;
            case 0x11:
                 message = "不能锁定" ;
                break;
            case 0x12:
                 message = "已经锁定，不能再次锁定" ;
                break;
            case 0x13:
                 message = "参数保存失败" ;
                break;
            case 0x14:
                 message = "无法调整" ;
                break;
            case 0x15:
                 message = "询查时间结束前返回" ;
                break;
            case 0x16:
                 message = "指定的询查时间溢出" ;
                break;
            case 0x17:
                 message = "本条消息之后还有消息" ;
                break;
            case 0xFB:
                 message = "无电子标签可操作" ;
                break;
            case 0xFC:
                 message = "电子标签返回错误代码" ;
                break;
            case 0xFD:
                 message = "命令长度错误" ;
                break;
            case 0xFE:
                 message = "不合法的命令" ;
                break;
            case 0xFF:
                 message = "参数错误" ;
                break;
            case 0xF8:
                 message = "检测天线错误" ;
                break;
            case 0xF9:
                 message = "命令执行错误" ;
                break;
            case 0xFA:
                 message = "有电子标签，但通讯不畅，操作失败";
                break;
            default:
                 message = "未知错误";
                break;
        }
        return message;
    }

}
