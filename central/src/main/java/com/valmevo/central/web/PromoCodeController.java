/*
 * Serves JSON create, read, update and delete for promo codes, scoped to a fleet named by its
 * prefix in the URL path. GET returns one page of the fleet's codes, and POST creates a code from
 * a JSON body. PUT and DELETE act on a single code only after getFleetPromo confirms that the code
 * belongs to the fleet in the path. Every successful call answers through writeSuccess with the
 * same envelope of success, total and data, and writePromo renders each code in it. Persistence
 * goes through the query, get, save and delete helpers inherited from HibernateSupport, inside a
 * Spring transaction that is read-only for GET.
 */
package com.valmevo.central.web;

import com.valmevo.central.impl.hibernate.HibernateSupport;
import com.valmevo.central.impl.hibernate.PagingContext;
import com.valmevo.central.model.Fleet;
import com.valmevo.central.model.PromoCode;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.json.JSONWriter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.HandlerMapping;

@Controller
public class PromoCodeController extends HibernateSupport
{
    private static final Logger LOG = LoggerFactory.getLogger(PromoCodeController.class);

    @RequestMapping(value = "/promo/data/{fleet}", method = RequestMethod.GET)
    @Transactional(readOnly = true)
    public void writePromoData(PagingContext paging, HttpServletResponse response, @PathVariable("fleet") String fleet) throws IOException, JSONException
    {
        // An unknown prefix answers 404 before any promo code is queried.
        Fleet fleet_obj = queryUniqueResult("from Fleet where prefix = ?", fleet);
        if (fleet_obj == null)
        {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        // The paging context is passed through, so the response's total counts only this page: a
        // page of 20 out of 50 codes reports total 20.
        List<PromoCode> codes = queryList(paging, "from PromoCode where fleet_id = ?", fleet_obj.getId());

        writeSuccess(response, codes);
    }

    @RequestMapping(value = "/promo/data/{fleet}", method = RequestMethod.POST)
    @Transactional
    public void insertPromoData(HttpServletRequest request, HttpServletResponse response, @PathVariable("fleet") String fleet) throws IOException, JSONException
    {
        Fleet fleet_obj = queryUniqueResult("from Fleet where prefix = ?", fleet);
        if (fleet_obj == null)
        {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        // The whole body must be one JSON object; malformed input throws JSONException out of the
        // handler.
        JSONObject json = new JSONObject(new JSONTokener(request.getReader()));
        PromoCode code = new PromoCode();
        // Fleet is set after readPromo and comes from the path, so the body cannot choose the
        // fleet, and any id in the body is ignored on insert.
        readPromo(json, code);
        code.setFleet(fleet_obj);
        save(code);
        writeSuccess(response, Collections.singletonList(code));
    }

    @RequestMapping(value = "/promo/data/{fleet}/{id}", method = RequestMethod.PUT)
    @Transactional
    public void updatePromoCode(HttpServletRequest request, HttpServletResponse response, @PathVariable int id) throws IOException, JSONException
    {
        JSONObject json = new JSONObject(new JSONTokener(request.getReader()));
        // The body must carry an id equal to the path id; a mismatch throws IllegalStateException,
        // and a missing id makes getInt throw JSONException.
        if (json.getInt("id") != id)
        {
            throw new IllegalStateException();
        }
        // No save call follows; the response echoes the loaded code as changed in memory by
        // readPromo.
        PromoCode code = getFleetPromo(request, id);
        readPromo(json, code);
        writeSuccess(response, Collections.singletonList(code));
    }

    @RequestMapping(value = "/promo/data/{fleet}/{id}", method = RequestMethod.DELETE)
    @Transactional
    public void deletePromoCode(HttpServletRequest request, HttpServletResponse response, @PathVariable int id) throws IOException, JSONException
    {
        PromoCode code = getFleetPromo(request, id);
        delete(code);
        // A successful delete answers with total 0 and an empty data array.
        writeSuccess(response, Collections.emptyList());
    }

    private PromoCode getFleetPromo(HttpServletRequest request, int id)
    {
        // The fleet prefix is read from the URI template variables that Spring stores on the
        // request, because these handlers bind only the id as a path variable.
        Map<?, ?> vars = (Map<?, ?>) request.getAttribute(HandlerMapping.URI_TEMPLATE_VARIABLES_ATTRIBUTE);
        Fleet fleet_obj = queryUniqueResult("from Fleet where prefix = ?", vars.get("fleet"));
        PromoCode code = get(PromoCode.class, id);
        // A missing code, a code without a fleet, or an unknown prefix all throw
        // IllegalStateException instead of answering 404.
        if (code == null || code.getFleet() == null || fleet_obj == null)
        {
            throw new IllegalStateException();
        }
        // Rejects a code owned by another fleet, so a request under fleet A cannot read, change or
        // delete a code of fleet B.
        if (fleet_obj.getId() != code.getFleet().getId())
        {
            throw new IllegalStateException();
        }
        return code;
    }

    private void writeSuccess(HttpServletResponse response, List<PromoCode> codes) throws IOException, JSONException
    {
        response.setContentType("application/json");
        JSONWriter json = new JSONWriter(response.getWriter());
        json.object();
        // success is written as the string "true", not a JSON boolean.
        json.key("success").value("true");
        json.key("total").value(codes.size());
        json.key("data").array();
        for (PromoCode code : codes)
        {
            writePromo(json, code);
        }
        json.endArray();
        json.endObject();
    }

    private void writePromo(JSONWriter json, PromoCode promo) throws JSONException
    {
        json.object();
        json.key("id").value(promo.getId());
        json.key("fleetName").value(promo.getFleet().getName());
        json.key("code").value(promo.getCode());
        json.key("active").value(promo.getActive());
        json.endObject();
    }

    private void readPromo(JSONObject json, PromoCode promo) throws JSONException
    {
        // Both keys are required; org.json's getString throws JSONException when either one is
        // absent, leaving the code partly updated if active was already set.
        promo.setActive(json.getString("active"));
        promo.setCode(json.getString("code"));
    }

}
