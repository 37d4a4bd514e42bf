package permissiondialog.sonymobile.com.permissiondialog;

/**
 * Resource ids used by the permissiondialog library.
 */
public final class R {

    public static final class layout {
        public static final int permission_dialog = 0x7f030004;
        public static final int permission_list_item = 0x7f030005;
    }

    public static final class id {
        public static final int dialog_body_1 = 0x7f0a0016;
        public static final int dialog_body_2 = 0x7f0a0019;
        public static final int permission_container = 0x7f0a0018;
        public static final int permission_name = 0x7f0a001a;
        public static final int scroll_view = 0x7f0a0017;
        public static final int permission_rationale = 0x7f0a001b;
    }

    public static final class string {

        public static final int areffect_runtimepermission_strings_camera_permission = 0x7f050000;
        public static final int areffect_runtimepermission_strings_microphone_permission = 0x7f050001;
        public static final int areffect_runtimepermission_strings_storage_permission = 0x7f050002;
        public static final int runtimepermission_strings_somc_dialog1_body1_txt = 0x7f050003;
        public static final int runtimepermission_strings_somc_dialog1_title_txt = 0x7f050004;
        public static final int runtimepermission_strings_somc_dialog2_body1_txt = 0x7f050005;
        public static final int runtimepermission_strings_somc_dialog2_body2_txt = 0x7f050006;
        public static final int runtimepermission_strings_somc_dialog2_continue_btn_txt = 0x7f050007;
        public static final int runtimepermission_strings_somc_dialog2_title_txt = 0x7f050008;

    }

    public static final class drawable {
    }


    public static final class dimen {
    }

    public static final class color {
    }

    public static final class bool {
    }

    public static final class attr {
    }

    public static final class anim {
    }

    public static final class integer {
    }

    public static final class style {
    }

    public static final class styleable {
    }
}
