/* Stand-in for SmartRefreshLayout 1.1.x (com.scwang.smartrefresh.layout): the classic header, a line of text that
 * the layout shows at its top while refreshing. */
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class ClassicsHeader extends TextView {
    public ClassicsHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setPadding(0, 24, 0, 24);
        // The text stays fixed here, while the library's header changes it with the pull state.
        setText("正在刷新...");
    }
}
