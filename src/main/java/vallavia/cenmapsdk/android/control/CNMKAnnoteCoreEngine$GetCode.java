package vallavia.cenmapsdk.android.control;

import vallavia.cenmapsdk.android.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class CNMKAnnoteCoreEngine$GetCode {
    final CNMKAnnoteCoreEngine engine;
    public final List mcodeArea;

    public CNMKAnnoteCoreEngine$GetCode(CNMKAnnoteCoreEngine engine) {
        super();
        this.engine = engine;
        this.mcodeArea = new ArrayList();
    }

    /**
     * Expects "adcode,minLat,minLon,maxLat,maxLon" entries separated by ';'. An empty string
     * yields one empty entry, and Integer.valueOf then throws.
     */
    final void parseCodeAreas(String data) {
        String[] codeAreaArray = data.split(";");
        for(int i = 0; i < codeAreaArray.length; ++i) {
            String[] perCodeArr = codeAreaArray[i].split(",");
            CodeArea perCodeArea = new CodeArea(this);
            perCodeArea.adcode = Integer.valueOf(perCodeArr[0]);
            perCodeArea.minPoint = new GeoPoint(Double.valueOf(perCodeArr[1]), Double.valueOf(perCodeArr[2]));
            perCodeArea.maxPoint = new GeoPoint(Double.valueOf(perCodeArr[3]), Double.valueOf(perCodeArr[4]));
            this.mcodeArea.add(perCodeArea);
        }
    }

    public void getCurAdcode(GeoPoint curPostion) {
        int i = 0;
        while(true) {
            if(i >= this.mcodeArea.size()) {
                break;
            }

            CodeArea perCodeArea = (CodeArea) this.mcodeArea.get(i);
            // Bounds are exclusive. The loop does not stop on a match, so a later matching area
            // wins; with no match, adcode keeps its previous value.
            if(curPostion.lat > perCodeArea.minPoint.lat && curPostion.lat < perCodeArea.maxPoint.lat && curPostion.lon > perCodeArea.minPoint.lon && curPostion.lon < perCodeArea.maxPoint.lon) {
                CNMKAnnoteCoreEngine.adcode = String.valueOf(perCodeArea.adcode);
            }

            ++i;
        }

        CNMKAnnoteCoreEngine.manager.getRequestHelper().post(new DtmTitleChecker(this.engine));
    }
}
