/*
 * Adds a fixed gap above and to the left of each item, and in a grid also to the right of each
 * item in the last column.
 */
package com.ralranix.agri.rtkbasesetting.widget.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ItemSpaceDecoration extends RecyclerView.ItemDecoration {
   private int space; // 与边距的距离
   public ItemSpaceDecoration(int space){
      this.space = space;
   }

   @Override
   public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
      RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
      if(layoutManager instanceof GridLayoutManager){
         int spanCount = ((GridLayoutManager) layoutManager).getSpanCount(); // 列数
         // With a span count of 3, adapter positions 2, 5, 8 and so on match; this assumes each
         // item fills one span. No bottom gap is set in any case.
         if(parent.getChildAdapterPosition(view) % spanCount == spanCount - 1){
            // 每页的最后一列，都需要设置右侧边距
            outRect.top = space;
            outRect.left = space;
            outRect.right = space;
         }else {
            // 非最后一列，都需要设置左侧边距
            outRect.top = space;
            outRect.left = space;
         }
      }else{
         outRect.top = space;
         outRect.left = space;
      }
   }
}
