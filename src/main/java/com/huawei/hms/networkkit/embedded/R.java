package com.huawei.hms.networkkit.embedded;

public final class R {
    public static final class array {
        public static final int huawei_module_network_services = 2130903053;

        private array() {
        }
    }

    public static final class string {
        public static final int networkkit_httpdns_domain = 2131755593;
        public static final int spec_ip_0 = 2131755848;
        public static final int spec_ip_1 = 2131755849;
        public static final int spec_ip_2 = 2131755850;

        private string() {
        }
    }

    private R() {
    }
}
