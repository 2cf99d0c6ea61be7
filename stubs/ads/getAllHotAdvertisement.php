[
 {
  "advTitle": "Used car for sale",
  "advDesc": "A 2012 saloon, 90,000 km, one owner.",
  "advImage": "http://www.ads-host.example/images/red.png",
  "advPostedDate": "2026-12-01"
 },
 {
  "advTitle": "Summer sale",
  "advDesc": "Half price on all garden furniture this week.",
  "advImage": "http://www.ads-host.example/images/orange.png",
  "advPostedDate": "2026-12-02"
 }
]
