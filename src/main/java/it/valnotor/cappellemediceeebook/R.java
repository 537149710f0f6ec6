package it.valnotor.cappellemediceeebook;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int chiudi_solo_x=0x7f020000;
        public static final int close=0x7f020001;
        public static final int comandi_dx=0x7f020002;
        public static final int comandi_pausa=0x7f020003;
        public static final int comandi_play=0x7f020004;
        public static final int comandi_sx=0x7f020005;
        public static final int contenuto_multimediale=0x7f020006;
        public static final int help=0x7f020007;
        public static final int icon=0x7f020008;
        public static final int screen=0x7f020009;
    }
    public static final class id {
        public static final int buttonClose=0x7f060001;
        public static final int controlsBar=0x7f060002;
        public static final int imageButton1=0x7f060006;
        public static final int imageButton2=0x7f060005;
        public static final int imageButton3=0x7f060007;
        public static final int imageButton4=0x7f060004;
        public static final int info=0x7f060003;
        public static final int seekBar1=0x7f060009;
        public static final int surfaceView=0x7f060000;
        public static final int textView1=0x7f060008;
        public static final int textView2=0x7f06000a;
    }
    public static final class layout {
        public static final int activity_video_player=0x7f030000;
    }
    public static final class string {
        public static final int activity_name=0x7f040002;
        public static final int app_name=0x7f040000;
        public static final int launcher_name=0x7f040001;
    }
    public static final class xml {
        public static final int config=0x7f050000;
    }
}
