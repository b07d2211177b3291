/*
 * Shared response type whose only payload is a list of strings.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;

import java.util.List;

/**
 * 公用List类型响应数据
 */
public class ListResponse extends BaseRes {
    public List<String> list;
}
