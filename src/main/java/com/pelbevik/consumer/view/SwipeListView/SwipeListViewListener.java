package com.pelbevik.consumer.view.SwipeListView;

/**
 * 滑动菜单监听器接口
 */
public interface SwipeListViewListener {
    /**
     * 当打开一个条目
     *
     * @param position  当前条目索引
     * @param toRight   是否向右滑动
     */
    void onOpened(int position, boolean toRight);

    /**
     * 当关闭一个条目
     * @param position  当前条目索引
     * @param fromRight 是否从右边关闭
     */
    void onClosed(int position, boolean fromRight);

    /**
     * 改变点击时Front View位置,在点击Back View时
     * @param position  需要改变的条目索引
     * @return 改变后的行为
     */
    int onChangeSwipeMode(int position);

    /**
     * 当前条目由开到关的过程
     * @param position  当前条目索引
     * @param right 是否从右边关闭
     */
    void onStartClose(int position, boolean right);

    /**
     *  当前条目由关到开的过程
     * @param position  当前条目索引
     * @param action    当前行为
     * @param right 是否从右边打开
     */
    void onStartOpen(int position, int action, boolean right);

    /**
     * 点击Front View
     * @param position 点击条目索引
     */
    void onClickFrontView(int position);

    /**
     * 点击Back View
     * @param position  点击条目索引
     */
    void onClickBackView(int position);

    /**
     * 当卸载item后
     * @param reverseSortedPositions 反序的卸载的条目索引列表
     */
    void onDismiss(int[] reverseSortedPositions);

    /**
     * The last four callbacks carry no item index except onMove, which adds a float offset for
     * that position.
     */
    void onListChanged();

    /**
     * x is a float, so implementers receive fractional offsets rather than whole pixels.
     */
    void onMove(int position, float x);

    void onFirstListItem();

    void onLastListItem();
}
