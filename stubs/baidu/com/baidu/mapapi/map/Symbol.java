// Stand-in for the Baidu map SDK's Symbol: a line's colour and width; the map draws nothing, so it keeps neither.
package com.baidu.mapapi.map;

public class Symbol {
    public void setLineSymbol(Color color, int width) {}

    public class Color {
        public int red;
        public int green;
        public int blue;
        public int alpha;
    }
}
