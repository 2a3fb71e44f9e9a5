package cn.com.brasarix.multiscreen.data;

/**
 * Json数据
 */
public class BaseJson {

}
