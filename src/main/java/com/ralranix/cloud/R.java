package com.ralranix.cloud;

public final class R {


    private R() {
    }

    public static final class string {
        public static final int xag_cloud_connect_time_out = 2131823023;
        public static final int xag_cloud_json_parse_wrong = 2131823024;
        public static final int xag_cloud_net_not_connected = 2131823025;
        public static final int xag_cloud_request_fail = 2131823026;
        public static final int xag_cloud_server_connect_fail = 2131823027;
        private string() {
        }
    }

    public static final class raw {
        public static final int xair_dsl = 2131755020;
        private raw() {
        }
    }
}
