/*
 * Stand-in for the Bmob cloud SDK's BmobQuery, which no registry serves: it filters, sorts and
 * limits the rows of the local table that BmobObject keeps, instead of asking Bmob's cloud.
 */
package cn.bmob.v3;

import android.content.Context;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import cn.bmob.v3.listener.FindListener;

public class BmobQuery<T> {

    private final Map<String, Object> equalTo = new LinkedHashMap<>();
    private int limit = Integer.MAX_VALUE;
    private String order;

    public void addWhereEqualTo(String key, Object value) {
        equalTo.put(key, value);
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    /** A field name, or "-" and a field name for the descending order. */
    public void order(String order) {
        this.order = order;
    }

    /** T is the listener's type argument, which the caller's anonymous subclass carries. */
    @SuppressWarnings("unchecked")
    public void findObjects(Context context, final FindListener<T> listener) {
        Class<?> type = (Class<?>) ((ParameterizedType) listener.getClass().getGenericSuperclass())
                .getActualTypeArguments()[0];
        List<T> rows = new ArrayList<>();
        try {
            for (Object row : BmobObject.load(context, BmobObject.table(type))) {
                if (type.isInstance(row) && matches(row)) {
                    rows.add((T) row);
                }
            }
        } catch (IOException e) {
            BmobObject.post(() -> listener.onError(BmobObject.IO_ERROR, e.toString()));
            return;
        }
        if (order != null) {
            boolean descending = order.startsWith("-");
            String key = descending ? order.substring(1) : order;
            Comparator<T> comparator = Comparator.comparing(row -> String.valueOf(BmobObject.field(row, key)));
            if (descending) {
                // The sort is stable: reversed first, the later of two equal rows comes first.
                Collections.reverse(rows);
                comparator = comparator.reversed();
            }
            rows.sort(comparator);
        }
        final List<T> found = new ArrayList<>(rows.subList(0, Math.min(limit, rows.size())));
        BmobObject.post(() -> listener.onSuccess(found));
    }

    private boolean matches(Object row) {
        for (Map.Entry<String, Object> entry : equalTo.entrySet()) {
            if (!Objects.equals(entry.getValue(), BmobObject.field(row, entry.getKey()))) {
                return false;
            }
        }
        return true;
    }
}
