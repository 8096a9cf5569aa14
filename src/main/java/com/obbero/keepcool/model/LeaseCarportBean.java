/*
 * Wraps a response listing approved personal stalls: a state code and a list of
 * HavepassIndividualStallEntity rows. Each row holds a stall type, an id, a picture address and an
 * address string. The class is only getters and setters, and the list stays null when the response
 * lacks it.
 */
package com.obbero.keepcool.model;

import java.util.List;

public class LeaseCarportBean {

    /**
     * state : 1
     * havepass_individual_stall : [{"individual_stall_type":"2","individual_stall_id":"13","individual_stall_pic":"http://api.example/Uploads/Picture/2016-08-02/57a00bec36c0d.jpg"},{"individual_stall_type":"4","individual_stall_id":"24","individual_stall_pic":"http://api.example/Uploads/Picture/2016-08-02/57a00bec36c0d.jpg"}]
     */

    private int state;
    /**
     * Stalls are kept in the order the response gives them; nothing here sorts or filters them.
     */
    private List<HavepassIndividualStallEntity> havepass_individual_stall;

    public void setState(int state) {
        this.state = state;
    }

    public void setHavepass_individual_stall(List<HavepassIndividualStallEntity> havepass_individual_stall) {
        this.havepass_individual_stall = havepass_individual_stall;
    }

    public int getState() {
        return state;
    }

    public List<HavepassIndividualStallEntity> getHavepass_individual_stall() {
        return havepass_individual_stall;
    }

    /**
     * One stall row. Type and id are strings, for example "2" and "13" in the sample, so they are
     * compared or shown as text.
     */
    public static class HavepassIndividualStallEntity {
        /**
         * individual_stall_type : 2
         * individual_stall_id : 13
         * individual_stall_pic : http://api.example/Uploads/Picture/2016-08-02/57a00bec36c0d.jpg
         */

        private String individual_stall_type;
        private String individual_stall_id;
        private String individual_stall_pic;
        /**
         * Not present in the sample response, so it stays null unless the server supplies it.
         */
        private String individul_stall_address;

        public void setIndividul_stall_address(String individul_stall_address) {
            this.individul_stall_address = individul_stall_address;
        }

        public void setIndividual_stall_type(String individual_stall_type) {
            this.individual_stall_type = individual_stall_type;
        }

        public void setIndividual_stall_id(String individual_stall_id) {
            this.individual_stall_id = individual_stall_id;
        }

        public void setIndividual_stall_pic(String individual_stall_pic) {
            this.individual_stall_pic = individual_stall_pic;
        }

        public String getIndividul_stall_address() {
            return individul_stall_address;
        }

        public String getIndividual_stall_type() {
            return individual_stall_type;
        }

        public String getIndividual_stall_id() {
            return individual_stall_id;
        }

        public String getIndividual_stall_pic() {
            return individual_stall_pic;
        }
    }
}
