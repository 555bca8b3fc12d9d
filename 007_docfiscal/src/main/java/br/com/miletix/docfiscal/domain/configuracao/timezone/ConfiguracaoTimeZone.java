/*
 * Looks up the UTC offset of a state code. getTimeZoneUf rebuilds a shared map on each call from
 * the state list that ConfiguracaoBs returns, filling every entry from TUFTimeZoneEnum with the
 * normal and daylight-saving offsets. It then reads the normal offset of the requested state. The
 * map is a field replaced on every call, which is why that method is synchronized.
 */
package br.com.miletix.docfiscal.domain.configuracao.timezone;

import br.com.miletix.docfiscal.domain.configuracao.ConfiguracaoBs;
import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;
import br.com.miletix.pcf.basic.models.Model;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ConfiguracaoTimeZone {

    @Autowired
    private ConfiguracaoBs bs;

    private static final String USER_AGENT = "Mozilla/5.0";

    private static final Logger log = LoggerFactory.getLogger(ConfiguracaoTimeZone.class);

    /**
     * Keyed by the UF string; each value is a model holding timeZoneNormal and timeZoneVerao.
     */
    private Map<String, Model> mapaTimeZone;

    /**
     * Rows with an empty uf are skipped with a debug log. A non-empty uf unknown to
     * TUFTimeZoneEnum makes getByName return null and the next line throw, and getTimeZoneUf turns
     * that into an empty-string result.
     */
    private void preencherMapaTimeZone() {


        for (Model model : bs.obterUfBanco()) {

            if(!StringUtilsCustom.isEmpty(model.getStr("uf"))){
                Model modelTemp = new Model();
                TUFTimeZoneEnum ufTimeZone = TUFTimeZoneEnum.getByName(model.getStr("uf"));
                modelTemp.add("timeZoneNormal", ufTimeZone.getTimeZone());
                modelTemp.add("timeZoneVerao", ufTimeZone.getTimeZoneVerao());
                mapaTimeZone.put(model.getStr("uf"), modelTemp);
            } else {
                log.debug("EBD Não entrou no mapa de timezone");
            }



        }
    }

    /**
     * Connect and read each time out after 3000 ms. Any status other than 200 yields null; a 200
     * body is returned with its lines joined without separators.
     */
    private String sendGET(String timeZone) throws IOException {
        URL obj = new URL("http://monitor.ntp.br/horacerta/s.php?zone=".concat(timeZone));
        HttpURLConnection con = (HttpURLConnection) obj.openConnection();
        con.setRequestMethod("GET");

        //add request header
        con.setRequestProperty("User-Agent", USER_AGENT);
        con.setConnectTimeout( 3000 );
        con.setReadTimeout( 3000 );

        int responseCode = con.getResponseCode();

        if(responseCode == 200) {

            BufferedReader in = new BufferedReader(
                    new InputStreamReader(con.getInputStream()));
            String inputLine;
            StringBuffer response = new StringBuffer();

            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            in.close();

            return response.toString();

        } else {
            log.debug("Não foi possível buscar hora utilizando timezone");
            return null;
        }
    }

    public String getDhEmiTimeZone(String dhEmi, String uf) {
        return dhEmi;
    }

    /**
     * Returns the first two characters of the normal offset, so SP's "-3" yields "-3". A state
     * missing from the map gives a null model and the call throws; the catch then logs the error
     * and returns "", as distinct from the null returned for an empty offset.
     */
    public synchronized String getTimeZoneUf(String uf){

        try {
            mapaTimeZone = new HashMap<String, Model>();
            preencherMapaTimeZone();
            Model model = mapaTimeZone.get(uf);
            if(StringUtilsCustom.isEmpty(model.getStr("timeZoneNormal"))){
                return null;
            } else {
                return model.getStr("timeZoneNormal").substring(0,2).trim();
            }
        } catch (Exception e) {
            log.error("Erro ao obter timeZone da UF " + uf , e);
            return "";
        }
    }

}
